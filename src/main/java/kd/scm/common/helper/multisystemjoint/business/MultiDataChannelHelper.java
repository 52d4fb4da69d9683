/*
 * Resolves which joint data channel applies to each bill and turns channel records into
 * ScDataMultiJointChannelInfo objects. A channel comes either from a channel id already known for
 * the bill or from strategy groups whose formulas are tested against the loaded bills, the second
 * path feeding its result into the first. Both paths end in assembleChannelInfo, which copies the
 * channel header and one scheme entry per channel row.
 */
package kd.scm.common.helper.multisystemjoint.business;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.helper.multisystemjoint.entity.ScDataMultiJointChannelInfo;
import kd.scm.common.helper.multisystemjoint.entity.ScMultiExecuteSchemeEntryInfo;
import kd.scm.common.helper.multisystemjoint.exception.MultiSystemJointError;

/**
 * 协同数据通道：单据对应的通道信息
 */
public final class MultiDataChannelHelper {

    public static final String CHANNEL_ENTITY = "pbd_jointdatachannel";

    /**
     * Channel info for each bill whose channel id is set and whose channel loads, in the map's order.
     */
    public static Map<Long, ScDataMultiJointChannelInfo> getMultiChannelInfoJointChannelData(String entityNumber,
                                                                                            Map<Long, String> billJointDataMap) {
        Map<Long, ScDataMultiJointChannelInfo> channelInfoMap = new LinkedHashMap<>(billJointDataMap.size());
        // A per-call cache, so each channel loads once however many bills share it.
        Map<String, ScDataMultiJointChannelInfo> channelCache = new HashMap<>(16);
        for (Map.Entry<Long, String> entry : billJointDataMap.entrySet()) {
            String channelId = entry.getValue();
            // Bills with a null or blank channel id get no entry.
            if (channelId == null || channelId.trim().isEmpty()) {
                continue;
            }
            // computeIfAbsent stores nothing when the loader yields null, so a channel that fails
            // to load is tried again for each bill naming it, and those bills are left out.
            // Example: {1: "c1", 2: " ", 3: "c1"} loads c1 once and returns bills 1 and 3, both
            // with c1's info.
            ScDataMultiJointChannelInfo channelInfo = channelCache.computeIfAbsent(channelId,
                    id -> assembleChannelInfo(BusinessDataServiceHelper.loadSingle(id, CHANNEL_ENTITY)));
            if (channelInfo != null) {
                channelInfoMap.put(entry.getKey(), channelInfo);
            }
        }
        return channelInfoMap;
    }

    /**
     * Each strategy group's formula, in order, picks from the bills not matched yet; those get the
     * group's channel.
     */
    public static Map<Long, ScDataMultiJointChannelInfo> calStrategyConfigJointChannel(String entityNumber,
                                                                                      List<Long> billIds) {
        Map<Long, String> billChannelMap = new LinkedHashMap<>(billIds.size());
        // Copied into a mutable list because matched bills are removed after each strategy.
        List<DynamicObject> notMatchBills = new ArrayList<>(Arrays.asList(BusinessDataServiceHelper.load(
                billIds.toArray(), EntityMetadataCache.getDataEntityType(entityNumber))));
        // Each strategy pairs a channel id (key) with its filter (value); strategies run in the
        // returned map's order.
        for (Map.Entry<String, String> strategy : MultiSystemJointStrategyMatchHelper.getFilterStrategy(entityNumber).entrySet()) {
            List<Long> matchIds = MultiSystemJointStrategyMatchHelper.filterData(entityNumber, notMatchBills, strategy.getValue());
            for (Long billId : matchIds) {
                billChannelMap.put(billId, strategy.getKey());
            }
            // Removing matched bills means the first matching strategy wins. Example: bills 1, 2,
            // 3; strategy s1 matches 1 and 2, strategy s2 sees only 3 and matches it, giving {1:
            // s1, 2: s1, 3: s2}; unmatched bills get no channel.
            notMatchBills.removeIf(bill -> matchIds.contains(bill.getLong("id")));
        }
        return getMultiChannelInfoJointChannelData(entityNumber, billChannelMap);
    }

    /**
     * The first enabled channel.
     */
    public static ScDataMultiJointChannelInfo getSingleStableChannelInfo() throws MultiSystemJointError {
        // Filters on enable = "1"; with several enabled channels the loader decides which one
        // comes back.
        DynamicObject channel = BusinessDataServiceHelper.loadSingle(CHANNEL_ENTITY, "id",
                new QFilter[]{new QFilter("enable", "=", "1")});
        if (channel == null) {
            throw new MultiSystemJointError(ResManager.loadKDString("未找到启用的协同数据通道。",
                    "MultiDataChannelHelper_0", "scm-common-helper"));
        }
        return assembleChannelInfo(channel);
    }

    private static ScDataMultiJointChannelInfo assembleChannelInfo(DynamicObject channel) {
        if (channel == null) {
            return null;
        }
        ScDataMultiJointChannelInfo channelInfo = new ScDataMultiJointChannelInfo();
        channelInfo.setChannelId(channel.getString("id"));
        channelInfo.setChannelNumber(channel.getString("number"));
        channelInfo.setChannelName(channel.getString("name"));
        List<ScMultiExecuteSchemeEntryInfo> schemeEntries = new ArrayList<>();
        for (DynamicObject row : channel.getDynamicObjectCollection("entryentity")) {
            ScMultiExecuteSchemeEntryInfo schemeEntry = new ScMultiExecuteSchemeEntryInfo();
            schemeEntry.setExecuteEntityNumber(row.getString("executeentity"));
            schemeEntry.setOperateKey(row.getString("operatekey"));
            schemeEntry.setServiceType(row.getString("servicetype"));
            schemeEntry.setExecuteServiceConfig(row.getString("executeserviceconfig"));
            schemeEntry.setSceneEntityNumber(row.getString("sceneentity"));
            // Every scheme entry carries the channel's name as its scheme name.
            schemeEntry.setExecuteSchemeName(channelInfo.getChannelName());
            schemeEntry.setLog(row.getBoolean("islog"));
            schemeEntry.setTX(row.getBoolean("istx"));
            schemeEntry.setIssync(row.getBoolean("issync"));
            schemeEntries.add(schemeEntry);
        }
        channelInfo.setSchemeEntries(schemeEntries);
        return channelInfo;
    }
}
