// This project's stand-in data for Google Places, written for this project: a small table of cities
// and eating places around a few coordinates (places.tsv beside it), which Places filters for real (name, type, distance).
package stubs.backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class PlacesData {

	private PlacesData() {
	}

	static final class City {
		final String name, region, country, countryCode;
		final double lat, lng;

		City(String name, String region, String country, String countryCode, double lat, double lng) {
			this.name = name;
			this.region = region;
			this.country = country;
			this.countryCode = countryCode;
			this.lat = lat;
			this.lng = lng;
		}

		String description() {
			return name + ", " + region + ", " + country;
		}
	}

	static final class Place {
		final String name, vicinity;
		final double lat, lng;
		final String[] types;

		Place(String name, String vicinity, double lat, double lng, String... types) {
			this.name = name;
			this.vicinity = vicinity;
			this.lat = lat;
			this.lng = lng;
			this.types = types;
		}
	}

	static final List<City> CITIES = new ArrayList<>();
	static final List<Place> PLACES = new ArrayList<>();

	/** Reads places.tsv, the data file beside this class. */
	static {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				PlacesData.class.getResourceAsStream("places.tsv"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] f = line.split("\t");
				if (f[0].equals("city")) {
					CITIES.add(new City(f[1], f[2], f[3], f[4], Double.parseDouble(f[5]), Double.parseDouble(f[6])));
				} else if (f[0].equals("place")) {
					PLACES.add(new Place(f[1], f[2], Double.parseDouble(f[3]), Double.parseDouble(f[4]), f[5].split(",")));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The city nearest to a point, if it lies within maxKm, else null. */
	static City nearestCity(double lat, double lng, double maxKm) {
		City best = null;
		double bestKm = maxKm;
		for (City c : CITIES) {
			double d = km(lat, lng, c.lat, c.lng);
			if (d <= bestKm) {
				best = c;
				bestKm = d;
			}
		}
		return best;
	}
}
