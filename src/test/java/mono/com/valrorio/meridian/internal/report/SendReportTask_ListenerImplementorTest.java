package mono.com.valrorio.meridian.internal.report;

import static org.junit.Assert.assertEquals;

import com.valrorio.meridian.internal.report.SendReportTask;

import mono.android.TypeManager;
import org.junit.Test;

public class SendReportTask_ListenerImplementorTest {
    @Test
    public void isASendReportTaskListenerActivatedAsItsManagedType() {
        SendReportTask.Listener listener = new SendReportTask_ListenerImplementor();
        assertEquals("Com.Valrorio.Meridian.Internal.Report.SendReportTask+IListenerImplementor, libMeridianAndroid()",
                TypeManager.activationOf(listener));
    }
}
