/*
 * Stand-in for the host proxy framework's settings (not part of this project). The values come
 * from the plain settings file platform_config.properties beside this class; the host may put
 * its own over them.
 */
package cc.dkmproxy.framework.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class PlatformConfig {
	private static PlatformConfig instance;
	private final Properties data = new Properties();

	private PlatformConfig() {
		try (InputStream in = PlatformConfig.class.getResourceAsStream("platform_config.properties")) {
			if (in != null) {
				data.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			AKLogUtil.d("PlatformConfig:" + e);
		}
	}

	public static synchronized PlatformConfig getInstance() {
		if (instance == null) {
			instance = new PlatformConfig();
		}
		return instance;
	}

	public String getData(String key, String defaultValue) {
		return data.getProperty(key, defaultValue);
	}

	public void setData(String key, String value) {
		if (value == null) {
			data.remove(key);
		} else {
			data.setProperty(key, value);
		}
	}
}
