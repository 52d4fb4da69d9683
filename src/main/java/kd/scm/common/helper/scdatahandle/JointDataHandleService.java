/*
 * Routes bills to collaboration data channels and runs each channel's handler on its own bills.
 * excuteDataHandle takes the entity name and ids from the bills, and getMultiChannelInfo assigns a
 * channel to each bill id, first from the channel field on the bill and then from strategy
 * configuration. Bills are then grouped by channel id. For each group, executeChannelService
 * builds a ScChannelHandleService through initializeService and runs it. Group results are chained
 * into one returned result. A failure becomes a false result with its message and is stored
 * through SRMStoreExceptionTraceHelper. The finish time is set on every path.
 */
package kd.scm.common.helper.scdatahandle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.helper.multisystemjoint.ScMultiDataHandleServiceHelper;
import kd.scm.common.helper.multisystemjoint.business.MultiDataChannelHelper;
import kd.scm.common.helper.multisystemjoint.business.MultiSystemJointStrategyMatchHelper;
import kd.scm.common.helper.multisystemjoint.entity.ScDataMultiJointChannelInfo;
import kd.scm.common.helper.multisystemjoint.exception.MultiSystemJointError;
import kd.scm.common.helper.scdatahandle.channel.ScChannelHandleService;
import kd.scm.common.helper.scdatahandle.channel.ScDataHandleChannelServiceTypes;
import kd.scm.common.store.SRMStoreExceptionTraceHelper;

/**
 * <pre>
 * 协同处理服务工具类
 * 数据根据协同渠道类型提供不同的数据处理工具
 * 调用：
 * {@link #excuteDataHandle(java.lang.String, kd.bos.dataentity.entity.DynamicObject[])}
 *</pre>
 */
public class JointDataHandleService  implements IScDataHandleService
{
    protected static Log log = LogFactory.getLog(JointDataHandleService.class);

    /**
     * <pre>
     * 数据处理服务
     * 根据配置的通道确定数据处理的服务
     * </pre>
     * @param dataHandleKey  处理数据key
     * @param dataEntities   处理数据
     * @return 数据处理结果
     */
    @Override
    public ScDataHandleResult excuteDataHandle(String dataHandleKey, DynamicObject[] dataEntities)
    {
        ScDataHandleResult scDataHandleResult = new ScDataHandleResult();
        try {
            // The entity name is taken from the first bill only, so every bill is treated as that
            // entity; for an empty array it stays null and pkIds stays empty.
            String entityNumber = null;
            List<Long> pkIds = new ArrayList<>(dataEntities.length);
            for (DynamicObject bill:dataEntities)
            {
                if(entityNumber ==null)
                    entityNumber =bill.getDynamicObjectType().getName();
                pkIds.add(bill.getLong("id"));
            }
            Map<Long, ScDataMultiJointChannelInfo> scDataChannelInfoMap
                    = new LinkedHashMap<>(getMultiChannelInfo(entityNumber, pkIds));
            Map<String, List<Long>> channelGroupBillMap = new LinkedHashMap<>(1024);
            // Only the first channel info seen for a channel id is kept and used for that
            // channel's whole group.
            Map<String,ScDataMultiJointChannelInfo> channelIdDataMap = new LinkedHashMap<>(16);
            for (Map.Entry<Long, ScDataMultiJointChannelInfo> entry : scDataChannelInfoMap.entrySet()) {
                String channelId = entry.getValue().getChannelId();
                Long billId = entry.getKey();
                channelIdDataMap.putIfAbsent(channelId, entry.getValue());
                // Groups keep first-seen order. Example: bills 1→c1, 2→c2, 3→c1 give c1:[1,3] and
                // c2:[2].
                List<Long> groupBillIds = channelGroupBillMap.get(channelId);
                if(groupBillIds == null){
                    groupBillIds =  new ArrayList<>(1024);
                    groupBillIds.add(billId);
                }
                else
                    groupBillIds.add(billId);
                channelGroupBillMap.put(channelId,groupBillIds);
            }

            DynamicObject[] groupData = null;
            for (Map.Entry<String, List<Long>> entry : channelGroupBillMap.entrySet()) {
                List<Long> groupBillIds =entry.getValue();
                groupData = new DynamicObject[groupBillIds.size()];
                int groupIndex=0;
                // Bills are picked in dataEntities order, and a bill whose id got no channel is in
                // no group, so it is not handled.
                for (DynamicObject bill:dataEntities)
                {
                    if(groupBillIds.contains(bill.getLong("id")))
                    {
                        groupData[groupIndex]=bill;
                        groupIndex++;

                    }
                }
                // Each channel group runs separately. A KDException from one group is a
                // RuntimeException, so it stops the remaining groups. Each group's result takes the
                // earlier groups' messages and fails when any group failed; the last one is returned.
                ScDataHandleResult groupResult=executeChannelService(channelIdDataMap.get(entry.getKey()), dataHandleKey, groupData);
                groupResult.setMessage(joinMessage(scDataHandleResult.getMessage(), groupResult.getMessage()));
                // A null success on the group takes the running value, and an earlier failure
                // overrides the group's own value. Example: earlier true and group null gives
                // true; earlier false and group true gives false.
                if(Boolean.FALSE.equals(scDataHandleResult.getSuccess()) || groupResult.getSuccess() == null)
                    groupResult.setSuccess(scDataHandleResult.getSuccess());
                scDataHandleResult=groupResult;
            }
        }catch (RuntimeException exception){
            scDataHandleResult.setMessage(joinMessage(scDataHandleResult.getMessage(), String.valueOf(exception.getMessage())));
            scDataHandleResult.setSuccess(Boolean.FALSE);
            SRMStoreExceptionTraceHelper.saveExceptionData(exception);
        }catch (MultiSystemJointError e){
            scDataHandleResult.setMessage(String.valueOf(e.getMessage()));
            scDataHandleResult.setSuccess(Boolean.FALSE);
            SRMStoreExceptionTraceHelper.saveExceptionData(e);
        }
        finally{
            // Runs on success and on both failure paths, so every returned result has a finish
            // time.
            scDataHandleResult.setFinishedTime(TimeServiceHelper.now());
        }
        return scDataHandleResult;
    }

    /**
     * Joins with ";" and skips a null side: (null,"b") gives "b", ("a",null) gives "a", and
     * ("a","b") gives "a;b".
     */
    private static String joinMessage(String message, String groupMessage) {
        return message == null ? groupMessage : groupMessage == null ? message : message + ";" + groupMessage;
    }

    /**
     * <pre>
     * 获取数据通道信息
     * 先取单据上的协同数据通道，未匹配的单据再按策略配置确定通道
     * </pre>
     * @param entityNumber 单据标识
     * @param pkIds 单据ID
     * @return 通道列表
     * @throws MultiSystemJointError 数据异常
     */
    protected Map<Long, ScDataMultiJointChannelInfo> getMultiChannelInfo(String entityNumber,
                                                                        List<Long> pkIds) throws MultiSystemJointError {

        Map<Long, ScDataMultiJointChannelInfo>  jointChannelInfoLinkedHashMap = new LinkedHashMap<>();

        // The channel field is queried only for entities that have it; other entities rely on
        // strategy configuration alone.
        if(MultiSystemJointStrategyMatchHelper.isContainJointDataChannelFiled(entityNumber)){

            ORM orm = ORM.create();
            DynamicObjectCollection dataChannels = null;
            try(DataSet dataSet = QueryServiceHelper.queryDataSet(
                    ScMultiDataHandleServiceHelper.class.getName(),
                    entityNumber,
                    "id,materialentry.jointdatachannelid jointdatachannelid",
                    new QFilter[]{new QFilter("id","in",pkIds).and(QFilter.isNotNull("materialentry.jointdatachannelid"))},
                    "id")){
                // Grouping by channel id and bill id merges entries of one bill on the same
                // channel: bill 5 with three entries on channel 9 yields one row (9,5).
                try(DataSet jointChannelIdDataSet = dataSet.copy()){
                    dataChannels = orm.toPlainDynamicObjectCollection(
                            jointChannelIdDataSet.groupBy(new String[]{"jointdatachannelid","id"}).finish());
                }
            }
            // Reduces the rows to one channel id string per bill id, as its Map<Long, String>
            // result shows.
            Map<Long, String> billJointDataMap = MultiSystemJointStrategyMatchHelper.getDefaultStrategy(dataChannels);

            jointChannelInfoLinkedHashMap.putAll(
                    MultiDataChannelHelper.getMultiChannelInfoJointChannelData(entityNumber, billJointDataMap));
        }
        List<Long> notMatchBillIds = null ;
        // Only bills without a channel from the field go to strategy configuration. Example: pkIds
        // [1,2,3] with only 2 matched sends [1,3].
        if(jointChannelInfoLinkedHashMap.isEmpty()){
            notMatchBillIds = pkIds;
        }else{
            notMatchBillIds = pkIds.stream()
                    .filter((row) -> !jointChannelInfoLinkedHashMap.containsKey(row))
                    .collect(Collectors.toList());
        }
        jointChannelInfoLinkedHashMap.putAll(
                MultiDataChannelHelper.calStrategyConfigJointChannel(entityNumber,notMatchBillIds));
        return jointChannelInfoLinkedHashMap;
    }

    /**
     * 数据通道处理服务
     * 初始化协同处理服务{@link ScChannelHandleService}并执行
     * @param scDataChannelInfo 数据通道信息
     * @param dataHandleKey     数据通道处理的键值，通过该键确定数据处理流程
     * @param dataEntities      需要处理的数据
     * @return 数据处理结果
     */
    protected final ScDataHandleResult executeChannelService(ScDataMultiJointChannelInfo scDataChannelInfo,
                                                             String  dataHandleKey,
                                                             DynamicObject[] dataEntities)
    {
        // Any exception is wrapped in a KDException whose text is the class name followed directly
        // by the message. Because it is thrown, the message set on this local result is lost. The
        // caller sees the KDException as a RuntimeException and stops the remaining groups.
        ScDataHandleResult  scDataHandleResult = new ScDataHandleResult();
        try {

            ScChannelHandleService scChannelHandleService = initializeService(scDataChannelInfo, dataHandleKey, dataEntities);
            scDataHandleResult=scChannelHandleService.excute(dataEntities);
        }catch (Exception exception){
            StringBuilder message = new StringBuilder();
            message.append(exception.getClass().getName());
            message.append(exception.getMessage());
            scDataHandleResult.setMessage(String.valueOf(message));
            throw new KDException(new ErrorCode("协同处理数据服务处理失败",message.toString()),
                    exception);
        }
        finally{
            scDataHandleResult.setFinishedTime(TimeServiceHelper.now());
        }
        return scDataHandleResult;
    }


    /**
     * <pre>
     * 获取数据通道
     * 返回单体的固化数据通道
     * 需改为调用 {@link #getMultiChannelInfo(java.lang.String, java.util.List)}
     * </pre>
     * @param dynamicObjects  数据
     * @return 对应通道
     */
    @Deprecated
    protected ScDataMultiJointChannelInfo getChannelNumber(DynamicObject[] dynamicObjects) throws MultiSystemJointError {
        // Ignores its argument and returns the single stable channel for every input.
        return MultiDataChannelHelper.getSingleStableChannelInfo();
    }


    /**
     * 根据数据通道信息，确定处理数据的服务
     * @param scDataChannelInfo 数据通道信息
     * @param dataChannelKey    数据通道处理的键，可以通过数据通道处理的键判定协同流程
     * @param dataEntities      数据对象
     * @return 协同处理服务
     */
    protected ScChannelHandleService initializeService(ScDataMultiJointChannelInfo scDataChannelInfo,
                                                       String dataChannelKey,
                                                       DynamicObject[] dataEntities)
    {
        // The channel info selects the handler implementation, and initialize must run before the
        // handler's excute is called.
        ScChannelHandleService scChannelHandleService =
                ScDataHandleChannelServiceTypes.createEntityOperate(scDataChannelInfo);

        scChannelHandleService.initialize(scDataChannelInfo,dataChannelKey,dataEntities);

        return scChannelHandleService;
    }


}
