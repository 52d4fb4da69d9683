/*
 * ISC variant of the custom parameter plugin; its assembleJointParam returns null, so
 * assembleCallJointParam yields null whether or not verification passes.
 */
package kd.scm.common.helper.multisystemjoint.param.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.helper.multisystemjoint.param.ScMultiParamArgs;

/**
 * 自定义参数插件-ISC
 *
 */
public class MultiISCCustomParamPlugin extends AbstractCustomParamPlugin {

    /**
     * 自定义参数插件-组装联调参数(ISC相关)
     *
     * @param dynamicObjects 数据源对象-本次处理的单据（数组结构）
     * @return 联调参数
     */
    @Override
    protected ScMultiParamArgs assembleJointParam(List<DynamicObject> dynamicObjects) {
        return null;
    }

}
