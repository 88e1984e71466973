// Stand-in for the MiBody backend server (the health-data API under .../_ah/api/healthdata/v1/),
// written from the app's own calls in UrlBuilder and AppEngineHandler. It keeps users, their
// pictures, measurements, units, goals and icons in memory and answers from what it holds.
// Start it on a port of 127.0.0.1 and point the app at baseUrl() through the mibody.backend
// system property.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Backend
{
	static class User
	{
		String uniqueId_m, email_m, password_m, name_m, dob_m, gender_m, height_m, timestamp_m;
		String picture_m, pictureTimestamp_m;
		JSONObject units_m;
		JSONArray goals_m = new JSONArray(), icons_m = new JSONArray();
		String iconsTimestamp_m;
		Map<String, Map<String, JSONObject>> measurements_m = new HashMap<>();
		int passwordResets_m;
	}

	private final HttpServer server_m;
	private final Map<String, User> usersById_m = new HashMap<>();
	private final Map<String, User> usersByEmail_m = new HashMap<>();

	public Backend() throws IOException
	{
		server_m = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server_m.createContext("/", this::handle);
		server_m.start();
	}

	public String baseUrl()
	{
		return "http://127.0.0.1:" + server_m.getAddress().getPort() + "/_ah/api/healthdata/v1/";
	}

	public void stop()
	{
		server_m.stop(0);
	}

	// number of password resets asked for the email, or -1 for an unknown email
	public synchronized int passwordResets(String email)
	{
		User user = usersByEmail_m.get(email);
		return user == null ? -1 : user.passwordResets_m;
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		JSONObject reply;
		try
		{
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
			String body = read(exchange.getRequestBody());
			JSONObject json = body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject();
			synchronized (this)
			{
				reply = answer(path.substring(path.lastIndexOf('/') + 1), query, json);
			}
		}
		catch (JSONException e)
		{
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		byte[] bytes = (reply == null ? "{}" : reply.toString()).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	private JSONObject answer(String endpoint, Map<String, String> q, JSONObject json) throws JSONException
	{
		if (endpoint.equals("Registration"))
			return register(q);
		if (endpoint.equals("ResetPasswordInitialise"))
		{
			User user = usersByEmail_m.get(q.get("EmailAddress"));
			if (user == null)
				return status(-1, "User not found");
			user.passwordResets_m++;
			return status(0, "OK");
		}
		if (endpoint.equals("ExistingRegistration"))
		{
			User user = usersByEmail_m.get(q.get("Email"));
			if (user == null)
				return status(-1, "User not found");
			if (!user.password_m.equals(q.get("Password")))
				return status(-2, "Incorrect password");
			return profile(user);
		}

		String uniqueId = q.containsKey("UniqueId") ? q.get("UniqueId") : json.optString("uniqueId", null);
		User user = usersById_m.get(uniqueId);
		if (user == null)
			return status(-1, "User not found");

		switch (endpoint)
		{
			case "Identification":
				return profile(user);
			case "Update":
				if (q.get("Password") == null || q.get("Password").isEmpty())
					return status(-5, "Invalid password");
				usersByEmail_m.remove(user.email_m);
				setProfile(user, q);
				usersByEmail_m.put(user.email_m, user);
				return status(0, "OK").put("uniqueId", user.uniqueId_m);
			case "CheckUserDataChanges":
				int profile = compare(user.timestamp_m, q.get("UserDataTimestamp"));
				int picture = compare(user.pictureTimestamp_m, q.get("ProfilePictureTimestamp"));
				int code = (profile > 0 || picture > 0)
						? (profile > 0 ? 1 : 0) + (picture > 0 ? 2 : 0)
						: -((profile < 0 ? 1 : 0) + (picture < 0 ? 2 : 0));
				return status(code, "OK");
			case "ProfilePicture":
				user.picture_m = json.getString("userProfilePicture");
				user.pictureTimestamp_m = json.getString("timestamp");
				return status(0, "OK");
			case "GetUserProfilePicture":
				if (user.picture_m == null)
					return status(-1, "No profile picture").put("timestamp", "");
				return status(0, "OK").put("timestamp", user.pictureTimestamp_m).put("userProfilePicture", user.picture_m);
			case "GetMeasurements":
				JSONObject reply = status(0, "OK");
				for (String type : new String[] { "scales", "monitor", "body" })
				{
					JSONArray list = new JSONArray();
					for (JSONObject m : measurements(user, type).values())
						if (compare(m.getString("LastTouchTimestamp"), q.get("LastTouchTimestamp")) >= 0)
							list.put(m);
					reply.put(type + "Measurements", list);
				}
				return reply;
			case "SetMeasurementUnits":
				user.units_m = new JSONObject().put("weightUnit", q.get("WeightUnit")).put("lengthUnit", q.get("LengthUnit"))
						.put("pressureUnit", q.get("PressureUnit")).put("timestamp", q.get("Timestamp"));
				return status(0, "OK");
			case "GetMeasurementUnits":
				if (user.units_m == null)
					return status(-1, "No units set");
				JSONObject units = status(0, "OK");
				for (String key : new String[] { "weightUnit", "lengthUnit", "pressureUnit", "timestamp" })
					units.put(key, user.units_m.get(key));
				return units;
			case "SetAllGoals":
				user.goals_m = json.getJSONArray("userGoals");
				return status(0, "OK");
			case "GetAllGoals":
				JSONArray goals = new JSONArray();
				for (int i = 0; i < user.goals_m.length(); i++)
					if (compare(user.goals_m.getJSONObject(i).getString("timestamp"), q.get("Timestamp")) >= 0)
						goals.put(user.goals_m.get(i));
				return status(0, "OK").put("userGoals", goals);
			case "SetAllIcons":
				user.icons_m = json.getJSONArray("icons");
				user.iconsTimestamp_m = user.icons_m.length() > 0 ? user.icons_m.getJSONObject(0).getString("timestamp") : null;
				return status(0, "OK");
			case "GetAllIcons":
				JSONObject icons = status(0, "OK").put("icons", user.icons_m);
				if (user.iconsTimestamp_m != null)
					icons.put("timestamp", user.iconsTimestamp_m);
				return icons;
		}

		if (endpoint.matches("(New|Update|Remove)(Scales|Monitor|Body)Measurements"))
			return measurement(user, endpoint, q);
		return null;
	}

	private JSONObject register(Map<String, String> q) throws JSONException
	{
		if (usersByEmail_m.containsKey(q.get("Email")))
			return status(-2, "User already registered");
		if (q.get("Password") == null || q.get("Password").isEmpty())
			return status(-5, "Invalid password");
		User user = new User();
		user.uniqueId_m = UUID.randomUUID().toString();
		setProfile(user, q);
		usersById_m.put(user.uniqueId_m, user);
		usersByEmail_m.put(user.email_m, user);
		return status(0, "OK").put("uniqueId", user.uniqueId_m);
	}

	private void setProfile(User user, Map<String, String> q)
	{
		if (q.containsKey("Email"))
			user.email_m = q.get("Email");
		user.password_m = q.get("Password");
		user.name_m = q.get("Name");
		user.dob_m = q.get("DoB");
		user.gender_m = q.get("Gender");
		user.height_m = q.get("Height");
		user.timestamp_m = q.get("Timestamp");
	}

	private JSONObject profile(User user) throws JSONException
	{
		JSONObject userId = new JSONObject().put("Name", user.name_m).put("Gender", user.gender_m)
				.put("DoB", user.dob_m).put("UniqueId", user.uniqueId_m);
		return status(0, "OK").put("userId", userId).put("height", user.height_m).put("timestamp", user.timestamp_m);
	}

	// New, Update and Remove of one scales, monitor or body measurement
	private JSONObject measurement(User user, String endpoint, Map<String, String> q) throws JSONException
	{
		String type = endpoint.replaceAll("^(New|Update|Remove)|Measurements$", "").toLowerCase();
		Map<String, JSONObject> stored = measurements(user, type);
		String id = q.get("MeasurementId");
		JSONObject m = stored.get(id);
		if (endpoint.startsWith("New"))
		{
			if (m != null)
				return status(-5, "Measurement already exists");
			m = new JSONObject().put("MeasurementId", id).put("DeletedFlag", 0)
					.put("MeasurementDate", q.get("DateOfMeasurement")).put("MeasurementTime", q.get("TimeOfMeasurement"));
			stored.put(id, m);
		}
		else if (m == null)
			return status(-1, "Measurement not found");
		if (endpoint.startsWith("Remove"))
			m.put("DeletedFlag", 1);
		m.put("LastTouchTimestamp", q.get("LastTouchTimestamp"));
		for (Map.Entry<String, String> p : q.entrySet())
		{
			String key = p.getKey();
			if (key.equals("Comment"))
				m.put("Comment", p.getValue());
			else if (key.matches("(?!DateOf|TimeOf)\\w+Measurement"))
				m.put("Measurement" + key.substring(0, key.length() - "Measurement".length()), Double.parseDouble(p.getValue()));
			else if (key.matches("Measurement\\w+Value"))
				m.put(key.substring(0, key.length() - "Value".length()), Double.parseDouble(p.getValue()));
		}
		return status(0, "OK");
	}

	private Map<String, JSONObject> measurements(User user, String type)
	{
		return user.measurements_m.computeIfAbsent(type, t -> new LinkedHashMap<>());
	}

	// the code and message, both at the top level and under responseStatus, as the app reads either
	private static JSONObject status(int code, String message) throws JSONException
	{
		JSONObject status = new JSONObject().put("responseCode", String.valueOf(code)).put("responseMessage", message);
		return new JSONObject(status.toString()).put("responseStatus", status);
	}

	// 1 when a is later than b, -1 when earlier, 0 when the same; a time that is missing or not
	// readable is the earliest of all
	private static int compare(String a, String b)
	{
		return Long.compare(time(a), time(b));
	}

	private static long time(String timestamp)
	{
		try
		{
			return timestamp == null ? Long.MIN_VALUE : new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(timestamp).getTime();
		}
		catch (ParseException e)
		{
			return Long.MIN_VALUE;
		}
	}

	private static Map<String, String> parse(String rawQuery)
	{
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null)
			for (String pair : rawQuery.split("&"))
			{
				int equals = pair.indexOf('=');
				if (equals > 0)
					query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		return query;
	}

	private static String read(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}
}
