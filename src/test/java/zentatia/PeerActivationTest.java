/*
 * Runs under Robolectric and checks the activation strings of fragment peers. With the no-argument
 * constructor, the string is the managed type plus its assembly and empty parentheses.
 * Constructors that take arguments list each argument's managed type inside the parentheses. A
 * last test checks the registration string a peer class reports once it is loaded.
 */
package zentatia;

import static org.junit.Assert.assertEquals;

import mono.android.Runtime;
import mono.android.TypeManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeerActivationTest {
    @Test
    public void eachFragmentPeerActivatesItsManagedType() throws Exception {
        Class<?>[] peers = {AddressFragment.class, AdvisorsFragment.class, ApplicantImportantLinksFragment.class,
                ApplicationFragment.class, ApplicationTranscriptsFragment.class, ConsentToDiscloseFragment.class,
                ConsentToDiscloseHistoryFragment.class, ConvocationFragment.class, DashboardFragment.class,
                EquivalentCoursesFragment.class, FinalGradesAwardsGradFragment.class, FinalGradesFragment.class,
                FinalGradesTabFragment.class, ImageCropFragment.class, LabStatGroupFragment.class,
                MessagesFragment.class, MyApplicationPagerFragment.class, NewsDetailFragment.class,
                ProfileFragment.class, TransferCreditsFragment.class, WayfindingFragment.class,
                WayfindingSearchFragment.class};
        for (Class<?> peer : peers) {
            // The class is created by reflection. A class without a public no-argument constructor
            // throws NoSuchMethodException, which fails the test through the declared throws
            // clause.
            Object instance = peer.getConstructor().newInstance();
            // The expected name is built from the Java simple name, so each peer's Java class name
            // must match its managed type name exactly.
            assertEquals("NCMobile.Droid.Fragments." + peer.getSimpleName() + ", NCMobile.Droid()",
                    TypeManager.activationOf(instance));
        }
    }

    @Test
    public void intConstructorsActivateWithTheirSignatures() {
        AddressFragment three = new AddressFragment(1, 2, 3);
        // Each int argument shows up as this .NET type name. Several arguments are joined with
        // ':', so three ints give three copies and one int gives a single copy with no separator.
        String int32 = "System.Int32, System.Private.CoreLib";
        assertEquals("NCMobile.Droid.Fragments.AddressFragment, NCMobile.Droid(" + int32 + ":" + int32 + ":" + int32 + ")",
                TypeManager.activationOf(three));
        assertEquals("NCMobile.Droid.Fragments.AdvisorsFragment, NCMobile.Droid(" + int32 + ")",
                TypeManager.activationOf(new AdvisorsFragment(7)));
    }

    @Test
    public void theLocalSearchListenerActivatesWithItsFragment() {
        WayfindingFragment_LocalSearchLocationListener listener =
                new WayfindingFragment_LocalSearchLocationListener(new WayfindingFragment());
        // An object argument shows up as its own managed type and assembly, here
        // "NCMobile.Droid.Fragments.WayfindingFragment, NCMobile.Droid". A nested type again uses
        // '+'.
        assertEquals("NCMobile.Droid.Fragments.WayfindingFragment+LocalSearchLocationListener, NCMobile.Droid("
                + "NCMobile.Droid.Fragments.WayfindingFragment, NCMobile.Droid)", TypeManager.activationOf(listener));
    }

    @Test
    public void registeredPeersNameTheirManagedTypes() throws Exception {
        // Class.forName loads and initializes the class, so its static initializer has run before
        // registrationOf is read. The expected value ends in a newline.
        Class.forName(ApplicationFragment.class.getName());
        assertEquals("NCMobile.Droid.Fragments.ApplicationFragment, NCMobile.Droid\n",
                Runtime.registrationOf(ApplicationFragment.class));
    }
}
