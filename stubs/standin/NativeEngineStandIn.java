// Stand-in for the game's native engine on the calling side: a Robolectric runner that starts the
// launcher Activity, then plays the session file named by -Dscript, calling com.hg.framework's
// public static methods by name as JNI would. "wait MS" moves the main looper's clock on.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hg.pacificfront.MainActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeEngineStandIn {
	private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");

	@Test
	public void play() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			System.out.println("> " + line);
			List<String> words = new ArrayList<String>();
			for (Matcher m = WORD.matcher(line); m.find(); ) words.add(m.group(1) != null ? m.group(1) : m.group(2));
			try {
				if (words.get(0).equals("wait")) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(words.get(1))));
				} else {
					call(words.get(0), words.subList(1, words.size()));
				}
			} catch (InvocationTargetException e) {
				System.out.println("  error: " + e.getCause());
			} catch (Exception e) {
				System.out.println("  error: " + e);
			}
		}
	}

	private static void call(String name, List<String> args) throws Exception {
		int dot = name.lastIndexOf('.');
		for (Method method : Class.forName("com.hg.framework." + name.substring(0, dot)).getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			// Takes the first public static method whose name and parameter count match, in
			// getMethods order, whereas JNI looks a method up by name and full type signature.
			if (Modifier.isStatic(method.getModifiers()) && method.getName().equals(name.substring(dot + 1)) && types.length == args.size()) {
				Object[] values = new Object[types.length];
				for (int i = 0; i < types.length; i++) values[i] = convert(types[i], args.get(i));
				Object result = method.invoke(null, values);
				if (method.getReturnType() != void.class) System.out.println("  returns " + result);
				return;
			}
		}
		throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
	}

	private static Object convert(Class<?> type, String text) {
		if (type == int.class) return Integer.parseInt(text);
		if (type == long.class) return Long.parseLong(text);
		if (type == boolean.class) return Boolean.parseBoolean(text);
		if (type == byte[].class) return text.getBytes(StandardCharsets.UTF_8);
		if (type == String[].class) return text.split(",");
		if (type == HashMap.class) {
			HashMap<String, String> map = new HashMap<String, String>();
			if (!text.equals("-")) {
				for (String pair : text.split(",")) map.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
			}
			return map;
		}
		return text.equals("null") ? null : text;
	}
}
