package com.zalnoren.mprm.stubs.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalnoren.mprm.admin.softrepository.ClientBundle;
import com.zalnoren.mprm.admin.softrepository.ClientBundleEvent;
import com.zalnoren.mprm.admin.softrepository.Component;
import com.zalnoren.mprm.admin.softrepository.Composition;
import com.zalnoren.mprm.admin.softrepository.CompositionEvent;
import com.zalnoren.mprm.admin.softrepository.DefinedConcreteBundleType;
import com.zalnoren.mprm.admin.softrepository.DefinedTypeEvent;
import com.zalnoren.mprm.admin.softrepository.IdentifiedBundleInfo;
import com.zalnoren.mprm.admin.softrepository.ImportSession;
import com.zalnoren.mprm.admin.softrepository.ResourceEvent;
import com.zalnoren.mprm.admin.softrepository.SoftwareRepository;
import com.zalnoren.mprm.admin.softrepository.SoftwareRepositoryException;
import com.zalnoren.mprm.admin.softrepository.SoftwareRepositoryListener;
import com.zalnoren.mprm.admin.softrepository.resolve.Capability;
import com.zalnoren.mprm.admin.softrepository.resolve.ResolutionResult;
import com.zalnoren.mprm.admin.softrepository.task.BundleReport;
import com.zalnoren.mprm.admin.softrepository.task.RepositoryTask;
import com.zalnoren.mprm.data.Enumerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.provisioning.BundleType;
import javax.provisioning.Capabilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The software repository (SoftwareRepository) against the stand-in server: import, find and resolve, edit and
 * publish, concrete types, and their events.
 */
public class SoftwareRepositoryServiceTest {
	private static final String WEATHER = "com.example.weather";
	private TestServer server;
	private SoftwareRepository repository;
	/** The repository's events: ClientBundleEvent, DefinedTypeEvent, ResourceEvent. */
	private final BlockingQueue events = new LinkedBlockingQueue();

	@Before
	public void connect() throws Exception {
		server = new TestServer();
		repository = (SoftwareRepository) server.rac.getService(SoftwareRepository.class.getName());
		repository.addRepositoryListener(new SoftwareRepositoryListener() {
			public void bundleEvent(ClientBundleEvent event) {
				events.add(event);
			}

			public void typeEvent(DefinedTypeEvent event) {
				events.add(event);
			}

			public void resourceEvent(ResourceEvent event) {
				events.add(event);
			}
		});
		// the repository's registrations for its events travel on their own channels: once one arrives, all do
		ClientBundle bundle = imported(jar(WEATHER, "1.2.0"));
		for (int i = 0; i < 100 && !(events.poll(100, TimeUnit.MILLISECONDS) instanceof ResourceEvent); i++) {
			bundle.addResource("readme", new ByteArrayInputStream(new byte[1]));
		}
		repository.deleteBundleSync(bundle.getBundleID(), true, false);
		while (((ClientBundleEvent) await(events, ClientBundleEvent.class)).getEventType() != ClientBundleEvent.CLIENT_BUNDLE_REMOVED) {
		}
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private static byte[] jar(String symbolicName, String version) throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("Bundle-SymbolicName", symbolicName + ";singleton:=true");
		manifest.getMainAttributes().putValue("Bundle-Version", version);
		manifest.getMainAttributes().putValue("Bundle-Name", "Bundle " + symbolicName);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new JarOutputStream(out, manifest).close();
		return out.toByteArray();
	}

	private static Hashtable file(String name) {
		Hashtable properties = new Hashtable();
		properties.put("fileName", name);
		return properties;
	}

	private ClientBundle imported(byte[] jar) throws Exception {
		return repository.importBundlesSync(new ByteArrayInputStream(jar), file("bundle.jar")).getReports(-1)[0].getBundle();
	}

	private static List list(Enumerator e) throws Exception {
		List list = new ArrayList();
		while (e.hasMoreElements()) {
			list.add(((ClientBundle) e.nextElement()).getVersion());
		}
		return list;
	}

	/** The next event of the class, skipping others. */
	private Object await(BlockingQueue queue, Class type) throws InterruptedException {
		for (Object event; (event = queue.poll(10, TimeUnit.SECONDS)) != null;) {
			if (type.isInstance(event)) {
				return event;
			}
		}
		throw new AssertionError("No " + type.getName());
	}

	@Test
	public void importsFromManifestsSyncAsyncAndInSessionsAskingTheUser() throws Exception {
		RepositoryTask task = repository.importBundlesSync(new ByteArrayInputStream(jar(WEATHER, "1.2.0")), file("weather.jar"));
		assertEquals(RepositoryTask.STATUS_FINISHED, task.getStatus());
		BundleReport report = task.getReports(-1)[0];
		assertEquals(BundleReport.SUCCESS, report.getOperationResult());
		ClientBundle bundle = report.getBundle();
		assertEquals(WEATHER, bundle.getContentID());
		assertEquals("1.2.0", bundle.getVersion());
		assertEquals("Bundle " + WEATHER, bundle.getDisplayName(Locale.getDefault()));
		assertEquals(SoftwareRepositoryService.OSGI_BUNDLE, bundle.getConcreteTypeName());
		assertEquals(ClientBundleEvent.CLIENT_BUNDLE_IMPORTED, ((ClientBundleEvent) await(events, ClientBundleEvent.class)).getEventType());

		// the same bundle again, on a task that asks whether to replace it; the task's info can tell it waits
		// before the question arrives
		task = repository.importBundles(new ByteArrayInputStream(jar(WEATHER, "1.2.0")), file("weather.jar"));
		for (int i = 0; i < 100 && task.getUserInteraction() == null; i++) {
			Thread.sleep(100);
		}
		try {
			task.waitTaskFinish(10000);
			fail();
		} catch (SoftwareRepositoryException e) {
			assertEquals("Task cannot finish without user interaction!", e.getMessage());
		}
		assertEquals(Arrays.asList(new String[] {"Replace", "Skip"}), Arrays.asList(task.getUserInteraction().getUserOptions()));
		task.getUserInteraction().setSelectedOptionIndex(0);
		task.waitTaskFinish(10000);
		assertEquals(BundleReport.UPDATE, task.getReports(-1)[0].getOperationType());
		assertEquals("admin", task.getUser());

		// a new version in an import session, identified from its manifest before it is imported
		ImportSession session = repository.getImportSession();
		long file = session.openBundleFile(new ByteArrayInputStream(jar(WEATHER, "1.10.0")), file("weather-1.10.jar"));
		RepositoryTask identify = session.identifyBundles();
		identify.waitTaskFinish(10000);
		assertEquals(RepositoryTask.STATUS_FINISHED, identify.getStatus());
		IdentifiedBundleInfo[] identified = session.getIdentifiedBundleInfo(file);
		assertEquals("1.10.0", identified[0].getVersion());
		assertEquals(IdentifiedBundleInfo.NEW_BUNDLE, identified[0].getImportType());
		session.importBundles(identified).waitTaskFinish(10000);
		assertEquals("1.10.0", repository.getBundle(SoftwareRepositoryService.OSGI_BUNDLE, WEATHER, null).getVersion());

		task = repository.importBundlesSync(new ByteArrayInputStream("plain text".getBytes()), file("notes.txt"));
		assertEquals(BundleReport.ERROR, task.getReports(-1)[0].getOperationResult());
		assertEquals("notes.txt is neither an OSGi bundle nor a deployment package: its manifest names none",
				task.getErrorResults()[0]);
	}

	@Test
	public void findsSearchesDownloadsAndResolvesBundles() throws Exception {
		ClientBundle old = imported(jar(WEATHER, "1.9.0"));
		byte[] jar = jar(WEATHER, "1.10.0");
		ClientBundle weather = imported(jar);
		ClientBundle sensors = imported(jar("com.example.sensors", "1.0.0"));
		assertEquals(3, list(repository.listAllBundles()).size());
		// versions are compared as versions: 1.9.0 is below 1.10
		assertEquals(Collections.singletonList("1.10.0"), list(repository.findBundles(SoftwareRepositoryService.OSGI_BUNDLE,
				"(&(CONTENT_ID=" + WEATHER + ")(version>=1.10))")));
		assertEquals(Collections.singletonList("1.0.0"), list(repository.searchBundles(null, "SENSORS", false)));
		assertTrue(list(repository.searchBundles(null, "SENSORS", true)).isEmpty());

		ByteArrayOutputStream content = new ByteArrayOutputStream();
		weather.getContentFile().writeContents(content);
		assertArrayEquals(jar, content.toByteArray());

		weather.setRequirement("service.sensors", Collections.singletonList("1.0"));
		old.setRequirement("service.sensors", Collections.singletonList("0.9"));
		sensors.setCapability("service.sensors", Collections.singletonList("1.0"));
		ClientBundle[] resolved = repository.resolveDependencies(new String[] {WEATHER}, capabilities(null));
		assertEquals(2, resolved.length);
		assertEquals(weather.getBundleID(), resolved[0].getBundleID());
		assertEquals(sensors.getBundleID(), resolved[1].getBundleID());
		// a platform with the sensors service needs no more, and one with another version of it can't take the bundle
		assertEquals(1, repository.resolveDependencies(new String[] {WEATHER}, capabilities("1.0")).length);
		assertEquals(old.getBundleID(), repository.resolveDependencies(new String[] {WEATHER}, capabilities("0.9"))[0].getBundleID());
		ResolutionResult graph = repository.resolveDependencies(new String[] {weather.getBundleID()}, capabilities(null), null, null, 0);
		assertEquals(2, graph.getResultBundles(0).length);
		assertEquals("service.sensors", graph.getResultBundles(0)[0].getBundleRequirements()[0].getName());
		assertEquals(sensors.getBundleID(), graph.getRequirements()[0].getSatisfyingBundles()[0].getClientBundleID());
		// nobody provides the sensors service 0.9 that the old bundle requires
		Capability missing = (Capability) repository.resolveDependencies(new String[] {old.getBundleID()}, capabilities(null),
				null, null, 0).getResultBundles(0)[0].getFailureReasons()[0];
		assertEquals("service.sensors", missing.getName());
		assertEquals("[0.9]", missing.getValue());
		assertNull(missing.getProvidingBundle());

		try {
			repository.findBundles(null, "(version>=");
			fail();
		} catch (SoftwareRepositoryException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("Filter cannot be parsed") >= 0);
		}
	}

	/** A platform with the sensors service of the version, or none. */
	private static Capabilities capabilities(final String version) {
		return new Capabilities() {
			public Set getCapabilityNames() {
				return version == null ? Collections.EMPTY_SET : Collections.singleton("service.sensors");
			}

			public List getCapability(String name) {
				return version == null ? null : Collections.singletonList(version);
			}
		};
	}

	@Test
	public void createsEditsPublishesAndDeletesBundlesAndCompositions() throws Exception {
		ClientBundle weather = imported(jar(WEATHER, "1.2.0"));
		Composition kit = (Composition) repository.createClientBundle(SoftwareRepositoryService.BUNDLE_GROUP, "weather-kit",
				"weather-kit", "1.0");
		BlockingQueue compositionEvents = new LinkedBlockingQueue();
		repository.addRepositoryListener(new SoftwareRepositoryListener() {
			public void bundleEvent(ClientBundleEvent event) {
				compositionEvents.add(event);
			}

			public void typeEvent(DefinedTypeEvent event) {
			}

			public void resourceEvent(ResourceEvent event) {
			}
		});
		Component component = kit.addComponent(WEATHER);
		assertEquals(1, component.getEditionCount());
		component.setVersion("1.2.0");
		CompositionEvent added = (CompositionEvent) await(compositionEvents, CompositionEvent.class);
		assertEquals(CompositionEvent.MEMBER_ADDED, added.getEventType());
		// the client's copy of the component takes the version with its event, which must come before begin()
		CompositionEvent changed = (CompositionEvent) await(compositionEvents, CompositionEvent.class);
		assertEquals(CompositionEvent.MEMBER_CHANGED, changed.getEventType());

		kit.begin();
		kit.setDescription(Locale.ENGLISH, "Weather kit");
		kit.setCatalogProperty("Category", "weather");
		kit.commit();
		assertEquals("Weather kit", kit.getDescription(Locale.ENGLISH));
		assertEquals("weather", kit.getCatalogProperty("Category"));
		assertEquals("1.2.0", kit.getComponent(WEATHER).getVersion());

		repository.publish(kit.getBundleID());
		ClientBundleEvent published;
		do {
			published = (ClientBundleEvent) await(events, ClientBundleEvent.class);
		} while (published.getEventType() != ClientBundleEvent.CLIENT_BUNDLE_PUBLISHED);
		assertEquals(ClientBundle.PUBLISHED, published.getBundle().getState());

		// the component stays while the composition has it; the composition goes with the components no other has
		RepositoryTask task = repository.deleteBundleSync(weather.getBundleID(), false, false);
		assertEquals("The bundle " + weather.getBundleID() + " is a component of " + kit.getBundleID(), task.getErrorResults()[0]);
		repository.deleteBundleSync(kit.getBundleID(), false, true);
		assertTrue(list(repository.listAllBundles()).isEmpty());

		try {
			repository.createClientBundle(SoftwareRepositoryService.OSGI_BUNDLE, "x", "x", "1.0");
			fail();
		} catch (SoftwareRepositoryException e) {
			assertEquals("Bundles with type `OSGi Bundle` cannot be created by user.", e.getMessage());
		}
	}

	@Test
	public void definesConcreteTypesAndComparesVersions() throws Exception {
		DefinedConcreteBundleType firmware = repository.createConcreteBundleType("Firmware", BundleType.LIBRARY,
				"Gateway firmware", new String[] {"fw"}, "application/octet-stream", false);
		assertEquals(DefinedTypeEvent.DEFINED_TYPE_ADDED, ((DefinedTypeEvent) await(events, DefinedTypeEvent.class)).getEventType());
		firmware.setDescription("Firmware images");
		assertEquals(DefinedTypeEvent.DEFINED_TYPE_CHANGED, ((DefinedTypeEvent) await(events, DefinedTypeEvent.class)).getEventType());
		assertEquals("Firmware images", repository.getConcreteBundleType("Firmware").getDescription());
		assertEquals("Firmware", repository.getConcreteTypes(BundleType.LIBRARY)[0].getConcreteTypeName());
		assertArrayEquals(new String[] {"fw"}, repository.getImportFileTypes("Firmware")[0].getExtensions());
		assertTrue(firmware.compareVersions("1.9", "1.10") < 0);
		assertTrue(firmware.isVersionCorrect("2.0.1"));
		assertTrue(!firmware.isVersionCorrect("v2"));

		repository.createClientBundle("Firmware", "gw-firmware", "gw-firmware", "2.0");
		try {
			firmware.delete(false);
			fail();
		} catch (SoftwareRepositoryException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("The concrete type Firmware has client bundles"));
		}
		firmware.delete(true);
		DefinedTypeEvent removed;
		do {
			removed = (DefinedTypeEvent) await(events, DefinedTypeEvent.class);
		} while (removed.getEventType() != DefinedTypeEvent.DEFINED_TYPE_REMOVED);
		assertNull(repository.getConcreteBundleType("Firmware"));
		assertTrue(list(repository.listAllBundles()).isEmpty());
	}
}
