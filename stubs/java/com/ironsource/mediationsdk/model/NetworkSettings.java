// Stand-in for ironSource mediation's network settings (no member is used).
package com.ironsource.mediationsdk.model;

public class NetworkSettings {
}
