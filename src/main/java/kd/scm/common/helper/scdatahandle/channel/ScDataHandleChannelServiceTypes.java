/*
 * Maps a scheme entry's service type to its param service. cosmic, isc and plugin each get their
 * own engine class, built from the execute entity and the entry. Any other type throws
 * MultiSystemJointError with a localized message naming the scheme and the type.
 */
package kd.scm.common.helper.scdatahandle.channel;

import kd.bos.dataentity.resource.ResManager;
import kd.scm.common.helper.multisystemjoint.entity.ScDataMultiJointChannelInfo;
import kd.scm.common.helper.multisystemjoint.entity.ScMultiExecuteSchemeEntryInfo;
import kd.scm.common.helper.multisystemjoint.exception.MultiSystemJointError;
import kd.scm.common.helper.multisystemjoint.param.api.IMultiParamDefineService;
import kd.scm.common.helper.multisystemjoint.param.engine.MultiCosmicParamService;
import kd.scm.common.helper.multisystemjoint.param.engine.MultiCustomPluginParamService;
import kd.scm.common.helper.multisystemjoint.param.engine.MultiIscCosmicParamService;

/**
 * 协同数据通道的服务类型
 */
public final class ScDataHandleChannelServiceTypes {

    public static final String COSMIC = "cosmic";

    public static final String ISC = "isc";

    public static final String PLUGIN = "plugin";

    /**
     * The channel info is not used. Each call returns a new service with no entries, so initialize
     * must be called on it before excute.
     */
    public static ScChannelHandleService createEntityOperate(ScDataMultiJointChannelInfo scDataChannelInfo) {
        return new ScChannelHandleService();
    }

    /**
     * The param service of a scheme entry, by its service type.
     */
    public static IMultiParamDefineService createParamService(String executeEntityNumber,
                                                              ScMultiExecuteSchemeEntryInfo schemeEntryInfo) throws MultiSystemJointError {
        String serviceType = schemeEntryInfo.getServiceType();
        // Matching is exact and case-sensitive. The constant comes first, so a null type falls
        // through to the error instead of throwing NullPointerException.
        if (COSMIC.equals(serviceType)) {
            return new MultiCosmicParamService(executeEntityNumber, schemeEntryInfo);
        } else if (ISC.equals(serviceType)) {
            return new MultiIscCosmicParamService(executeEntityNumber, schemeEntryInfo);
        } else if (PLUGIN.equals(serviceType)) {
            return new MultiCustomPluginParamService(executeEntityNumber, schemeEntryInfo);
        }
        // Example: an entry of scheme S with type http gives a message with S in slot {0} and http
        // in slot {1}.
        throw new MultiSystemJointError(ResManager.loadKDString("{0}的服务类型{1}不受支持。",
                "ScDataHandleChannelServiceTypes_0", "scm-common-helper", schemeEntryInfo.getExecuteSchemeName(), serviceType));
    }
}
