/*
 * Part of the stand-in for the native library beaconSecurity (see ShadowBeaconSecurityWrapper):
 * registered through META-INF/services/org.robolectric.internal.ShadowProvider, so Robolectric
 * instruments the package com.talronor.security.beacons and applies the shadow in every test and
 * run, with no test configuration.
 */
package stubs.beaconsecurity;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

public class BeaconSecurityShadowProvider implements ShadowProvider {

    static final String WRAPPER_CLASS = "com.talronor.security.beacons.BeaconSecurityWrapper";

    @Override
    public void reset(ClassTracker classTracker) {
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[] {"com.talronor.security.beacons"};
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.<Map.Entry<String, String>>singletonList(
                new AbstractMap.SimpleImmutableEntry<String, String>(WRAPPER_CLASS, ShadowBeaconSecurityWrapper.class.getName()));
    }
}
