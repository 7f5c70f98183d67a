package mono.com.valrorio.meridian.tags;

import static org.junit.Assert.assertEquals;

import com.valrorio.meridian.tags.TagStream;

import mono.android.TypeManager;
import org.junit.Test;

public class TagStream_ListenerImplementorTest {
    @Test
    public void isATagStreamListenerActivatedAsItsManagedType() {
        TagStream.Listener listener = new TagStream_ListenerImplementor();
        assertEquals("Com.Valrorio.Meridian.Tags.TagStream+IListenerImplementor, libMeridianAndroid()",
                TypeManager.activationOf(listener));
    }
}
