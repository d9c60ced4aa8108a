package com.zalnoren.mprm.stubs.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalnoren.mprm.admin.platform.MatcherDescription;
import com.zalnoren.mprm.admin.platform.MatcherResult;
import com.zalnoren.mprm.admin.platform.Profile;
import com.zalnoren.mprm.admin.platform.ProfileManager;
import com.zalnoren.mprm.admin.platform.TransformRule;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Platform profiles (ProfileManager) against the stand-in server.
 */
public class ProfileRepositoryTest {
	private TestServer server;

	@Before
	public void connect() throws Exception {
		server = new TestServer();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private static Map matches(Profile profile) throws Exception {
		Map matches = new LinkedHashMap();
		for (Enumerator e = profile.listMatchingProfiles(); e.hasMoreElements();) {
			MatcherResult result = (MatcherResult) e.nextElement();
			matches.put(result.getProfile().getName(), new Float(result.getMatchRatio()));
		}
		return matches;
	}

	@Test
	public void matchesProfilesByRulesAliasesTransformsAndCompatibility() throws Exception {
		ProfileManager manager = (ProfileManager) server.rac.getService(ProfileManager.class.getName());
		Map capabilities = new HashMap();
		capabilities.put(ProfileManager.CPU, "i686");
		capabilities.put(ProfileManager.JVM_VERSION, new String[] {"1.8"});
		Profile gateway = manager.addProfile("gateway", capabilities);
		Map requirements = new HashMap();
		requirements.put(ProfileManager.CPU, "x86");
		requirements.put(ProfileManager.JVM_VERSION, "1.6");
		manager.addProfile("java6-x86", requirements);
		manager.addProfile("any", new HashMap());
		assertEquals(Collections.singletonMap("any", new Float(1)), matches(gateway));

		manager.setMatchingRule(ProfileManager.JVM_VERSION, "version", new HashMap());
		TransformRule rule = manager.defineRule(ProfileManager.CPU, "(" + ProfileManager.CPU + "=i*86)", "x86");
		assertEquals(2, matches(gateway).size());
		manager.removeTransformRule(rule);
		assertEquals(0, manager.getTransformRules().length);

		manager.setPropertyAlias(ProfileManager.CPU, "processor");
		manager.addPropertyRelation("processor", "x86", "gateway", 0.5f);
		assertArrayEquals(new String[] {"i686", "x86"}, manager.getPropertyValues(ProfileManager.CPU));
		assertEquals(new Float(0.5f), matches(manager.getProfile("gateway")).get("java6-x86"));

		manager.setCompatible("any", "java6-x86", 0.25f);
		assertEquals(Collections.singletonMap("any", new Float(0.25f)), manager.listExplicitCompatibleProfiles("java6-x86"));
		assertEquals(new Float(0.25f), matches(manager.getProfile("any")).get("java6-x86"));
		assertEquals("version", manager.getDefaultMatchingRule(ProfileManager.JVM_VERSION).getMatcherName());
		assertEquals("equals", ((MatcherDescription) manager.listAvailableMatchers().nextElement()).getMatcherName());

		manager.removeProperty("processor");
		assertEquals(null, manager.getPropertyAliases(ProfileManager.CPU));
		assertFalse(manager.getProfile("gateway").getCapabilities().containsKey(ProfileManager.CPU));
		try {
			manager.defineRule(ProfileManager.CPU, "cpu=", "x86");
			fail();
		} catch (ManagementException e) {
			assertTrue(e.getMessage().startsWith("Filter cannot be parsed!"));
		}
	}
}
