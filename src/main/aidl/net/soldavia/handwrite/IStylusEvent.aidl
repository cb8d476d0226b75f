package net.soldavia.handwrite;

/** Callbacks from a stylus plugin app to the editor (StylusService). */
interface IStylusEvent {
	void updateBatteryStateOfDevice(String devicename, int batteryLevel);
	void tripleClickWithDevice(String devicename);
	void stylusUp(int x, int y);
	void stylusDown(int x, int y);
	void singleClickWithDevice(String devicename);
	void registerPlugin(String id);
	void move(int x, int y);
	void lockStateChange(boolean unlocked);
	void ensureBleEnabled();
	void enabledLockConditionChange(boolean changedAllowed);
	void doubleClickWithDevice(String devicename);
	void disconnectedDevice(String devicename);
	void connectedDevice(String devicename);
	void changeSqueezeZoneForDevice(String devicename, int zone);
	void changeDepressionForDevice(String devicename, float depression);
	void brushSizeChange(float newWidth);
	void whenDeviceNotSupported();
}
