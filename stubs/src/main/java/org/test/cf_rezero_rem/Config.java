// Stand-in for the oni addon's config: the base-mod technique name its abilities belong to.
package org.test.cf_rezero_rem;

public class Config {
    public static String techniqueName = "BlueOni";
}
