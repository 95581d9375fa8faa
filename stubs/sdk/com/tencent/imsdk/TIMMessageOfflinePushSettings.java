// Stand-in for the IM SDK's offline-push settings of a message; sent with the message and kept by the relay.
package com.tencent.imsdk;

public class TIMMessageOfflinePushSettings {
    private boolean enabled = true;
    private IOSSettings iosSettings;
    private byte[] ext;

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public IOSSettings getIosSettings() { return iosSettings; }

    public void setIosSettings(IOSSettings iosSettings) { this.iosSettings = iosSettings; }

    public byte[] getExt() { return ext; }

    public void setExt(byte[] ext) { this.ext = ext; }

    public static class IOSSettings {
        private boolean badgeEnabled = true;

        public boolean getBadgeEnabled() { return badgeEnabled; }

        public void setBadgeEnabled(boolean badgeEnabled) { this.badgeEnabled = badgeEnabled; }
    }
}
