/*
 * Maps each camera setting or action to its dotted parameter path. Some paths hold %d
 * placeholders, which String.format fills with a camera number and then a stream number. Callers
 * must pick the getPath overload whose argument count covers the placeholders in that constant's
 * path.
 */
package net.rendadex.ncm.GBT;

public enum ApiPath {

	//general
	AccountAdminPassword("account.admin.password"),
	EncodeCam("encode.cam1"),
	EncodeAudioInLevel("encode.audio.in.level"),
	EncodeAudioIn("encode.audio.in.enable"),
	EncodeAudioOutLevel("encode.audio.out.level"),
	EncodeAudioOut("encode.audio.out.enable"),
	EncodeCam1AudioInLevel("encode.cam1.audio.in.level"),
	EncodeCam1AudioIn("encode.cam1.audio.in.enable"),
	EncodeCam1AudioOutLevel("encode.cam1.audio.out.level"),
	EncodeCam1AudioOut("encode.cam1.audio.out.enable"),
	/**
	 * Two-placeholder paths take the camera first and the stream second, so
	 * EncodeStreamCodec.getPath(1, 2) gives "encode.cam1.stream2.codec". Calling getPath(int) on
	 * these throws MissingFormatArgumentException because the second %d has no argument.
	 */
	EncodeStreamCodec("encode.cam%d.stream%d.codec"),
	EncodeStreamResolution("encode.cam%d.stream%d.resolution"),
	EncodeStreamFps("encode.cam%d.stream%d.frame_rate"),
	EncodeStreamGop("encode.cam%d.stream%d.gop"),
	EncodeStreamBitrate("encode.cam%d.stream%d.bit_rate"),
    EncodeStreamSmartGop("encode.cam%d.stream%d.smart_gop"),
    EncodeStreamMaxSmartGop("encode.cam%d.stream%d.max_sgop"),
    EncodeStreamQuality("encode.cam%d.stream%d.quality"),
    EncodeStreamBoundingBox("encode.cam%d.stream%d.osdboundingbox"),
	FwVersion("system.info.fw_version"),
	/**
	 * Single-placeholder paths use only the camera number, and String.format ignores a stream
	 * passed through getPath(int, int), so ImageMirror.getPath(2, 5) gives "image.cam2.mirror".
	 */
	ImageMirror("image.cam%d.mirror"),
	ImageFlip("image.cam%d.flip"),
	ImageRotate("image.cam%d.rotate"),
	ImageWdr("image.cam%d.exposure.wdr"),
	ImageDayWdr("image.cam%d.day.exposure.wdr"),
	ImageNightWdr("image.cam%d.night.exposure.wdr"),
	ImageSharpness("image.cam%d.sharpness"),
	ImageDayNight("image.cam%d.exposure.day_night"),
	LensAction("lens.cam%d.action.cmd"),
	LensPositionFocus("lens.cam1.position.focus"),
	NetworkMode("network.ipv4.mode"),
	NetworkIp("network.ipv4.ip_addr"),
	NetworkMask("network.ipv4.mask"),
	NetworkGateway("network.ipv4.gateway"),
	NetworkDns("network.ipv4.primary_dns"),

	SystemDatetimeMode("system.datetime.mode"),
	SystemNtpMode("system.datetime.ntp.mode"),
	SystemNtpManualAddress("system.datetime.ntp.manual.address"),
	SystemDatetimeManual("system.datetime.manual"),
	SystemDatetimePosixtime("system.datetime.posixtime"),
	SystemDatetimeZonemode("system.datetime.zonemode"),
	SystemActionReboot("system.action.reboot"),
	SystemActionSwDefault("system.action.sw_default"),
	SystemActionHwDefault("system.action.hw_default"),
	SystemInfoSlaveCameras("system.info.slave_cameras"),
	SystemInfoMaxStreams("system.info.max_streams");
	
	/**
	 * Raw format template, which may still contain %d. Read it through a getPath overload when the
	 * path has placeholders.
	 */
	public final String path;
	
	public String getPath(int camera, int stream) {
		return String.format(this.path, camera, stream);
	}
	public String getPath(int camera) {
		return String.format(this.path, camera);
	}
	/**
	 * Defaults to camera 1 and stream 1, so ImageMirror gives "image.cam1.mirror". Fixed paths
	 * such as FwVersion come back unchanged because String.format ignores unused arguments.
	 */
	public String getPath() {
		return this.getPath(1, 1);
	}

	private ApiPath(String value) {
		this.path = value;
	}
}
