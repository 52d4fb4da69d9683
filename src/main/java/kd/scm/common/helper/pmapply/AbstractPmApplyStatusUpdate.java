/*
 * Collects source bill ids and sends their new statuses to the remote "pm" business service, using
 * settings stored through chained setters before execute() runs. The ids come from the entry rows
 * of the given data when data is set, or else from SetPmApplyPkIds. On unaudit or terminate,
 * linked rows of entityKey are queried, and ids with a doing status are sent as "A", ids with a
 * done status as "B", and the rest as targetStatus. On audit of sou_compare, dealWithInquiry first
 * drops ids that still have open inquiries. SetSelectPro must run after both status keys are set,
 * and execute shrinks pmApplyPkIds in place.
 */
package kd.scm.common.helper.pmapply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.CommonUtil;
import kd.scm.common.util.ExceptionUtil;

public abstract class AbstractPmApplyStatusUpdate implements  PmApplyStatusUpdate
{
    private Log log = LogFactory.getLog(AbstractPmApplyStatusUpdate.class);
    private String IDS = "ids";
    private String STATUS = "status";
    private String entityKey = null;
    private String entryEntityKey = null;
    private String coreBillKey = null;
    private String operaKey = null;
    /**
     * Comma-separated select list shared by both queries in this class; it grows only through
     * SetSelectPro and never loses items.
     */
    private final StringBuilder selectPro =  new StringBuilder("id");
    private String targetStatus = null;
    private String doneStatusKey = null;
    /**
     * Values of doneStatusKey that mark a linked row as done; repeated addDoneStatus calls add to
     * this set rather than replace it.
     */
    private final Set<String> doneStatusList = new LinkedHashSet<>();
    private String doingStatusKey =null;
    private final Set<String> doingStatusList = new LinkedHashSet<>();
    /**
     * Default service name, which SetServiceName can replace; methodName has no default and stays
     * null until SetMethodName sets it.
     */
    private String serviceName ="PmSupColService";
    private String methodName =null;
    /**
     * Ids of the source bills to update. execute removes entries from this set in place, so a set
     * passed to SetPmApplyPkIds is changed by the call.
     */
    private Set<String> pmApplyPkIds = null;
    /**
     * When not null, execute rebuilds pmApplyPkIds from these bills and replaces any set given
     * earlier.
     */
    private DynamicObject[] data = null;

    protected PmApplyStatusUpdate SetEntityKey(String entityKey)
    {
        this.entityKey = entityKey;
        return this;
    }
    protected PmApplyStatusUpdate SetEntryEntityKey(String entryEntityKey) {
        this.entryEntityKey = entryEntityKey;
        return this;
    }

    protected PmApplyStatusUpdate SetCoreBillKey(String coreBillKey) {
        this.coreBillKey = coreBillKey;
        return this;
    }

    protected PmApplyStatusUpdate SetOperaKey(String operaKey) {
        this.operaKey = operaKey;
        return this;
    }
    protected PmApplyStatusUpdate SetData(DynamicObject[] data) {
        this.data = data;
        return this;
    }
    protected PmApplyStatusUpdate SetPmApplyPkIds(Set<String> pmApplyPkIds)
    {
        this.pmApplyPkIds=pmApplyPkIds;
        return this;
    }
    protected PmApplyStatusUpdate SetDoingStatusKey(String doingStatusKey) {
        this.doingStatusKey = doingStatusKey;
        return this;
    }
    protected PmApplyStatusUpdate addDoingStatus(Set<String> doingStatusList) {
        this.doingStatusList.addAll(doingStatusList);
        return this;
    }
    protected PmApplyStatusUpdate SetHaveDoneStatusKey(String doneStatusKey) {
        this.doneStatusKey = doneStatusKey;
        return this;
    }
    protected PmApplyStatusUpdate addDoneStatus(Set<String> doneStatusList) {
        this.doneStatusList.addAll(doneStatusList);
        return this;
    }
    /**
     * doingStatusKey and doneStatusKey must be set before this call. They are appended to the
     * select list unless it already holds that exact item. The select list always starts with id.
     */
    protected PmApplyStatusUpdate SetSelectPro(String[] selectPro) {
        if(!Arrays.asList(this.selectPro.toString().split(",")).contains(doingStatusKey))
            this.selectPro.append(',').append(doingStatusKey);
        if(!Arrays.asList(this.selectPro.toString().split(",")).contains(doneStatusKey))
            this.selectPro.append(',').append(doneStatusKey);
        // Each extra property is checked against the list as it grows, so a repeated name inside
        // selectPro is added once: {"a","a"} gives id,...,a.
        for(String pro:selectPro)
        {
            if(!Arrays.asList(this.selectPro.toString().split(",")).contains(pro))
                this.selectPro.append(',').append(pro);
        }
        return this;
    }
    protected PmApplyStatusUpdate SetTargetStatus(String status) {
        targetStatus = status;
        return this;
    }
    /**
     * Package-private, unlike the other setters, so only classes in this package can choose the
     * remote method and service.
     */
    PmApplyStatusUpdate SetMethodName(String methodName) {
        this.methodName = methodName;
        return this;
    }

    PmApplyStatusUpdate SetServiceName(String serviceName) {
        this.serviceName = serviceName;
        return this;
    }
    @Override
    public void execute() {
        log.info(operaKey);
        log.info(entityKey);
        if(data != null)
        {
               // Only numeric source ids are kept, and the set merges duplicates across bills and
               // rows: rows holding 101, 101 and abc give {101}.
               Set<String> pmApplyPkIdsLocal = new HashSet<>(data.length);
                for(DynamicObject bill:data)
                {
                   DynamicObjectCollection materialentry = bill.getDynamicObjectCollection(entryEntityKey);
                   for(DynamicObject row:materialentry)
                   {
                       String srcBillId = row.getString(coreBillKey);
                       if(StringUtils.isNumeric(srcBillId))
                           pmApplyPkIdsLocal.add(srcBillId);
                   }
                }
                SetPmApplyPkIds(pmApplyPkIdsLocal);
        }
        // From here on pmApplyPkIds must be non-null, so either data or SetPmApplyPkIds has to
        // supply it.
        log.info(pmApplyPkIds.toString());
        // These are lists, and the contains checks below keep each id once, in query order.
        List<String> haveDonePkIds = new ArrayList<>();
        List<String> doingPkIds = new ArrayList<>();
        if("unaudit".equals(operaKey)||"terminate".equals(operaKey))
        {
            try(DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
                    entityKey, selectPro.toString(),
                    new QFilter[]{new QFilter(entryEntityKey+'.'+coreBillKey, "in", pmApplyPkIds)}, "id"))
            {
                while(dataSet.hasNext())
                {
                    Row row = dataSet.next();
                    // coreBillKey, doneStatusKey and doingStatusKey are read as columns of the
                    // query, so the select list must hold them.
                    String srcbillid = row.getString(coreBillKey);
                    String doneStatus = row.getString(doneStatusKey);
                    String doingStatus = row.getString(doingStatusKey);
                    // One id can enter both lists when one linked row is done and another is
                    // doing; the doing step below then takes it out of the done list.
                    if(doneStatusList.contains(doneStatus)&&!haveDonePkIds.contains(srcbillid))
                        haveDonePkIds.add(srcbillid);
                    if(doingStatusList.contains(doingStatus)&&!doingPkIds.contains(srcbillid))
                        doingPkIds.add(srcbillid);
                }
            }
        }
        else if("audit".equals(operaKey))
        {
            // On audit, entities other than sou_compare skip filtering, so all ids are sent with
            // targetStatus.
            if("sou_compare".equals(entityKey))
                dealWithInquiry();
        }
        // Groups are sent as doing, then done, then the remainder, and each id is removed once it
        // is sent. Example: ids {1,2,3} with doing [1] and done [1,2] give "A" for [1], "B" for
        // [2] and targetStatus for [3].
        if(!doingPkIds.isEmpty())
        {

            pmApplyPkIds.removeAll(doingPkIds);
            haveDonePkIds.removeAll(doingPkIds);
            log.info(doingPkIds.toString());
            Map<String, Object> paraMap = new HashMap<>(2);
            paraMap.put(IDS, CommonUtil.stringList2objList(doingPkIds));
            paraMap.put(STATUS, "A");
            executeService(paraMap);
        }
       if(!haveDonePkIds.isEmpty())
       {
           log.info(haveDonePkIds.toString());
           pmApplyPkIds.removeAll(haveDonePkIds);
           Map<String, Object> paraMap = new HashMap<>(2);
           paraMap.put(IDS, CommonUtil.stringList2objList(haveDonePkIds));
           paraMap.put(STATUS, "B");
           executeService(paraMap);
       }
       if(!pmApplyPkIds.isEmpty())
       {
           log.info(pmApplyPkIds.toString());
           Map<String, Object> paraMap = new HashMap<>(2);
           paraMap.put(IDS, CommonUtil.stringList2objList(pmApplyPkIds));
           paraMap.put(STATUS,targetStatus);
           executeService(paraMap);
        }
    }

    /**
     * Keeps an id only if each inquiry linked to it either belongs to a compare row with a done
     * status or has bizstatus "E". The select list must include inquiryno. Example: an id linked
     * to an inquiry that has no done compare and a status other than "E" is removed and gets no
     * status call.
     */
    private void dealWithInquiry() {
        Set<String> inquiryNoSets = new HashSet<>();
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
                entityKey, selectPro.toString(),
                new QFilter[]{new QFilter(entryEntityKey + '.' + coreBillKey, "in", pmApplyPkIds)}, "id")) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                String doneStatus = row.getString(doneStatusKey);
                if (doneStatusList.contains(doneStatus))
                    inquiryNoSets.add(row.getString("inquiryno"));
            }
        }

        try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
                "sou_inquiry", "materialentry.prbillid prbillid,billno,bizstatus",
                new QFilter[]{new QFilter("materialentry.prbillid", "in", pmApplyPkIds)}, "id")) {
            for (Row row : dataSet) {
                if (!inquiryNoSets.contains(row.getString("billno")) && !"E".equals(row.getString("bizstatus")))
                    pmApplyPkIds.remove(row.getString("prbillid"));
            }
        }
    }
/**
 * Any exception from the remote call is only logged, so one failing group does not stop the later
 * groups, and execute reports no error.
 */
private void executeService( Map<String, Object> paraMap  ) {
    try {
        DispatchServiceHelper.invokeBizService("scmc", "pm", serviceName, methodName,
            new Object[] { paraMap });
    } catch (Exception e) {
        log.info(ExceptionUtil.getStackTrace(e));
    }
}
}
