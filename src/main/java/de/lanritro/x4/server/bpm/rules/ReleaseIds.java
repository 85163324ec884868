/*
 * Builds the KIE release id for a DMN module with a fixed group and version. The artifact is the
 * URL text, minus any leading slash, with slashes replaced by dots, so "file:/a/b.dmn" becomes
 * "file:.a.b.dmn".
 */
package de.lanritro.x4.server.bpm.rules;

import java.net.URL;

import org.apache.commons.lang.StringUtils;
import org.kie.api.KieServices;
import org.kie.api.builder.ReleaseId;

public class ReleaseIds {
  public static final String VERSION = "1.0.0";
  public static final String GROUP_ID = "de.lanritro.bpm.dmn";

  private final KieServices kieServices = KieServices.Factory.get();

  public ReleaseId createReleaseIdForBpmProcess(URL path) {
    return kieServices.newReleaseId(GROUP_ID, StringUtils.removeStart(path.toString(), "/").replace('/', '.'), VERSION);
  }
}
