// Stand-in for Prebid Mobile's loaded-ad details (opaque to the project).
package org.prebid.mobile.rendering.models;

public class AdDetails {
}
