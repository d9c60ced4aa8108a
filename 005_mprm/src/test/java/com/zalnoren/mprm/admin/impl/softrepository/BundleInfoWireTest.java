/*
 * Checks that bundle data survives the trip between the software repository client and its server.
 * A dynamic proxy stands in for the remote reference: it round-trips every argument and answer
 * through its Externalizable form, records the arguments under the called name in received, and
 * answers from answers under the same name. SoftwareRepositoryImpl is subclassed so that event
 * listeners need no remote registration, then initialised over a SoftwareRepositoryProxy built on
 * that reference. The tests compare what the server side read with what the client was given, and
 * check that getBundle answers a repeated request from its cache.
 */
package com.zalnoren.mprm.admin.impl.softrepository;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.zalnoren.mprm.admin.impl.softrepository.remote.SoftwareRepositoryProxy;
import com.zalnoren.mprm.admin.softrepository.ClientBundle;
import com.zalnoren.mprm.admin.softrepository.ClientBundleRequirement;
import com.zalnoren.mprm.admin.softrepository.ExternalBundleInfo;
import com.zalnoren.mprm.admin.softrepository.RequirementValue;
import com.zalnoren.mprm.backend.event.EventListener;
import com.zalnoren.mprm.backend.rpc.RemoteReference;
import com.zalnoren.mprm.data.softrepository.ClientBundleInfo;
import com.zalnoren.mprm.data.softrepository.LocaleInfo;
import com.zalnoren.mprm.data.softrepository.NewCompositionInfo;
import com.zalnoren.mprm.data.softrepository.RequirementInfo;
import com.zalnoren.util.io.Externalizable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import javax.provisioning.BundleDescriptor;

import org.junit.Before;
import org.junit.Test;

/**
 * Bundle data between the software repository client and its server: every argument and answer
 * crosses a remote reference in its Externalizable form.
 */
public class BundleInfoWireTest {

  /**
   * Called name to arguments as read off the wire; a later call with the same name replaces the
   * earlier entry.
   */
  private final Hashtable received = new Hashtable();
  /**
   * Called name to the answer; a name with no entry is answered with null, since wire passes null
   * through.
   */
  private final Hashtable answers = new Hashtable();
  /**
   * Counts every remote call, so a cache hit shows up as an unchanged count.
   */
  private int calls;
  private SoftwareRepositoryImpl sr;

  /** Sends a value as the RPC does: strings as they are, data objects through their Externalizable form. */
  private static Object wire(Object value) throws Exception {
    // Null, strings and any other non-Externalizable value pass unchanged.
    if (!(value instanceof Externalizable)) {
      return value;
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ((Externalizable) value).writeObject(new DataOutputStream(bytes));
    // Needs a public no-argument constructor; the copy is a separate object, so assertions on it
    // test only what was written and read back.
    Externalizable back = (Externalizable) value.getClass().newInstance();
    back.readObject(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    return back;
  }

  @Before
  public void connect() {
    // the far end of the reference: it reads the arguments off the wire and answers from a table
    RemoteReference ref = (RemoteReference) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {RemoteReference.class}, new InvocationHandler() {
          public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
            // The handler reads the called name from the first argument and the argument array
            // from the third, whichever RemoteReference method is called.
            Object[] args = (Object[]) a[2];
            Object[] got = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
              got[i] = wire(args[i]);
            }
            calls++;
            received.put(a[0], got);
            Object answer = answers.get(a[0]);
            // The answer is round-tripped too, so the client receives a deserialized copy rather
            // than the object placed in answers.
            return wire(answer);
          }
        });
    // register returns the listener as its own key and unregister does nothing, so no event
    // channel is needed.
    sr = new SoftwareRepositoryImpl() {
      protected Object register(EventListener listener) {
        return listener;
      }

      protected void unregister(Object key) {
      }
    };
    sr.init(new SoftwareRepositoryProxy(ref), false);
  }

  @Test
  public void externalBundleReachesTheServerWhole() throws Exception {
    ExternalBundleInfo ebi = new ExternalBundleInfo("http://repo.example/weather.jar");
    ebi.setSize(2048);
    ebi.setMimeType("application/java-archive");
    ebi.setContentId("weather");
    ebi.setVersion("1.2");
    Hashtable names = new Hashtable();
    names.put(Locale.GERMAN, "Wetter");
    ebi.setDisplayNames(names);
    ebi.setIcon(Locale.GERMAN, new ByteArrayInputStream(new byte[] {1, 2, 3}));
    ebi.setCatalogProperty("category", new String[] {"sensors", "weather"});
    ebi.setCapability("service", Arrays.asList(new String[] {"weather.api"}));
    ebi.setRequirements(new ClientBundleRequirement[] {
        new ClientBundleRequirement("os", new RequirementValue[] {new RequirementValue("linux", true, false, false)})});

    // answers has no entry for importExternalBundle, so the call returns null.
    assertNull(sr.importExternalBundle("http://repo.example/", ebi));

    Object[] got = (Object[]) received.get("importExternalBundle");
    // The client sends its default locale as the first argument of each call.
    assertEquals(new LocaleInfo(Locale.getDefault()), got[0]);
    assertEquals("http://repo.example/", got[1]);
    NewCompositionInfo info = (NewCompositionInfo) got[2];
    assertEquals("http://repo.example/weather.jar", info.URL);
    assertEquals(2048, info.size);
    assertEquals("application/java-archive", info.contentMimeType);
    // Fields that were never set must arrive as null or, for parFileId, as -1.
    assertNull(info.descriptorMimeType);
    assertEquals("weather", info.contentId);
    assertEquals("1.2", info.version);
    assertEquals(-1, info.parFileId);
    // Display names and icons are keyed by LocaleInfo once converted, and the icon stream arrives
    // as its bytes.
    assertEquals("Wetter", info.displayNames.get(new LocaleInfo(Locale.GERMAN)));
    assertArrayEquals(new byte[] {1, 2, 3}, info.icons.get(new LocaleInfo(Locale.GERMAN)));
    assertArrayEquals(new String[] {"sensors", "weather"}, (String[]) info.catalogProperties.get("category"));
    assertEquals(Arrays.asList(new String[] {"weather.api"}), info.capabilities.get("service"));
    RequirementInfo os = (RequirementInfo) info.requirements.get("os");
    assertEquals("linux", os.values[0].value);
    // The second constructor argument of RequirementValue arrives as the optional flag.
    assertEquals(true, os.values[0].optional);
    assertNull(info.incompatibleRequirements);
  }

  @Test
  public void bundleFromTheServerIsADescriptorAndIsCached() throws Exception {
    ClientBundleInfo cbi = new ClientBundleInfo();
    cbi.bundleId = "17";
    cbi.contentId = "weather";
    cbi.globalId = "com.example.weather";
    cbi.typeId = "OSGi";
    cbi.version = "1.2";
    cbi.uploadTime = 1234567890123L;
    cbi.parFileId = 5;
    cbi.defaultLocale = new LocaleInfo(Locale.GERMAN);
    answers.put("getBundle", cbi);

    // The ClientBundleInfo answer is returned to the caller as a BundleDescriptor.
    BundleDescriptor bd = sr.getBundle("OSGi", "com.example.weather", "1.2");

    Object[] got = (Object[]) received.get("getBundle");
    assertEquals(Arrays.asList(new Object[] {new LocaleInfo(Locale.getDefault()), "OSGi", "com.example.weather", "1.2"}),
        Arrays.asList(got));
    assertEquals("17", bd.getBundleID());
    assertEquals("weather", bd.getContentID());
    assertEquals("1.2", bd.getVersion());
    assertEquals(1234567890123L, bd.getUploadTime());
    assertEquals(5, bd.getParFileID());
    // the server knows no type OSGi, so the bundle is unclassified
    assertEquals("Unclassified", ((ClientBundle) bd).getConcreteTypeName());
    // A second identical request must return the same object without a new remote call.
    int before = calls;
    assertSame(bd, sr.getBundle("OSGi", "com.example.weather", "1.2"));
    assertEquals(before, calls);
  }
}
