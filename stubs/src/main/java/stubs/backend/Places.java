// This project's stand-in for the Google Places web service (nearby search and autocomplete),
// written for this project. Replies in Google's JSON shape, filtering PlacesData for real.
package stubs.backend;

import stubs.backend.BackendServer.Req;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubs.backend.BackendServer.Json.obj;

final class Places {

	/** Without a radius, rankby=distance searches this far (Google's own limit is about 50 km). */
	private static final double DEFAULT_RADIUS_KM = 50;

	private Places() {
	}

	/** place/search/json: location=lat,lng, rankby=distance or radius (m), types=a|b, name or keyword. */
	static Map<String, Object> nearby(Req r) {
		double[] at = latLng(r.get("location"));
		double radiusKm = DEFAULT_RADIUS_KM;
		if (!r.get("radius").isEmpty() && !"distance".equals(r.get("rankby"))) {
			try {
				radiusKm = Double.parseDouble(r.get("radius")) / 1000;
			} catch (NumberFormatException ignored) {
			}
		}
		List<String> types = r.get("types").isEmpty() ? List.of() : Arrays.asList(r.get("types").split("\\|"));
		String name = (r.get("name") + " " + r.get("keyword")).trim().toLowerCase(Locale.ROOT);
		List<PlacesData.Place> hits = new ArrayList<>();
		for (PlacesData.Place p : PlacesData.PLACES) {
			boolean typeOk = types.isEmpty() || Arrays.stream(p.types).anyMatch(types::contains);
			boolean nameOk = name.isEmpty() || p.name.toLowerCase(Locale.ROOT).contains(name);
			boolean near = at == null || PlacesData.km(at[0], at[1], p.lat, p.lng) <= radiusKm;
			if (typeOk && nameOk && near) {
				hits.add(p);
			}
		}
		if (at != null) {
			hits.sort(Comparator.comparingDouble(p -> PlacesData.km(at[0], at[1], p.lat, p.lng)));
		} else {
			hits.sort(Comparator.comparing(p -> p.name));
		}
		List<Object> results = new ArrayList<>();
		for (PlacesData.Place p : hits) {
			String id = "stub-" + Integer.toHexString(p.name.hashCode());
			results.add(obj("geometry", obj("location", obj("lat", p.lat, "lng", p.lng)),
					"name", p.name, "vicinity", p.vicinity, "types", Arrays.asList(p.types),
					"place_id", id, "reference", id));
		}
		// Every hit comes back in one page and no key is checked, where Google wants a valid key
		// and gives at most 20 results per page.
		return obj("html_attributions", List.of(), "results", results, "status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
	}

	/** place/autocomplete/json: input, types ((cities) or empty: both give cities), components=country:xx. */
	static Map<String, Object> autocomplete(Req r) {
		String input = r.get("input").trim().toLowerCase(Locale.ROOT);
		if (input.isEmpty()) {
			return obj("predictions", List.of(), "status", "INVALID_REQUEST");
		}
		String country = "";
		for (String c : r.get("components").split("\\|")) {
			if (c.startsWith("country:")) {
				country = c.substring(8).toLowerCase(Locale.ROOT);
			}
		}
		List<Object> predictions = new ArrayList<>();
		for (PlacesData.City c : PlacesData.CITIES) {
			String desc = c.description();
			boolean matches = (", " + desc.toLowerCase(Locale.ROOT)).contains(", " + input)
					|| (" " + c.name.toLowerCase(Locale.ROOT)).contains(" " + input);
			if (matches && (country.isEmpty() || country.equals(c.countryCode))) {
				List<Object> terms = new ArrayList<>();
				int offset = 0;
				for (String t : new String[] {c.name, c.region, c.country}) {
					terms.add(obj("offset", offset, "value", t));
					offset += t.length() + 2;
				}
				predictions.add(obj("description", desc, "place_id", "stub-" + Integer.toHexString(desc.hashCode()),
						"terms", terms, "types", List.of("locality", "political", "geocode")));
			}
		}
		return obj("predictions", predictions, "status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK");
	}

	/** "lat,lng" as two numbers, or null when it is not that (the app may send "null,null" or ","). */
	static double[] latLng(String s) {
		String[] parts = s.split(",");
		if (parts.length != 2) {
			return null;
		}
		try {
			return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
