/*
 * Constructor-only subclass that fixes the compare bill's settings. The entry key is materialentry
 * and the source id field is prbillid. Status C counts as done and A or B as in progress, both
 * read from billstatus. It also sets the service and method called on the apply side.
 */
package kd.scm.common.helper.pmapply;

import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * Status update for the compare bill sou_compare. The entity key, operation, target status and
 * data are left to the factory.
 */
public class CompareStatusUpdate extends AbstractPmApplyStatusUpdate
{
    public CompareStatusUpdate()
    {
        SetEntryEntityKey("materialentry");
        SetCoreBillKey("prbillid");
        SetHaveDoneStatusKey("billstatus");
        // LinkedHashSet keeps the statuses in the order written and drops duplicates.
        addDoneStatus(new LinkedHashSet<>(Arrays.asList("C")));
        SetDoingStatusKey("billstatus");
        addDoingStatus(new LinkedHashSet<>(Arrays.asList("A", "B")));
        // Both status keys are set above, as SetSelectPro reads them.
        SetSelectPro(new String[]{"materialentry.prbillid prbillid", "inquiryno"});
        SetMethodName("updateApplyStatus");
        SetServiceName("PmSupColService");
    }
}
