// Stand-in for the mediation SDK's network initialization listener; no
// member of it is called here.
package com.ironsource.mediationsdk.adunit.adapter.listener;

public interface NetworkInitializationListener {
}
