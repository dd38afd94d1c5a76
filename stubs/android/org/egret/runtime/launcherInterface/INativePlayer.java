// Stand-in for the Egret runtime's player interface: only the page-call callback the app uses.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
