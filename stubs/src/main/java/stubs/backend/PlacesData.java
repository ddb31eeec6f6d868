// This project's stand-in data for Google Places, written for this project: a small table of cities
// and eating places around a few coordinates, which Places filters for real (name, type, distance).
package stubs.backend;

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

	static final City[] CITIES = {
			new City("Mumbai", "Maharashtra", "India", "in", 19.0760, 72.8777),
			new City("Pune", "Maharashtra", "India", "in", 18.5204, 73.8567),
			new City("New Delhi", "Delhi", "India", "in", 28.6139, 77.2090),
			new City("Noida", "Uttar Pradesh", "India", "in", 28.5355, 77.3910),
			new City("Bengaluru", "Karnataka", "India", "in", 12.9716, 77.5946),
			new City("Chennai", "Tamil Nadu", "India", "in", 13.0827, 80.2707),
			new City("Kolkata", "West Bengal", "India", "in", 22.5726, 88.3639),
			new City("Hyderabad", "Telangana", "India", "in", 17.3850, 78.4867),
			new City("Jaipur", "Rajasthan", "India", "in", 26.9124, 75.7873),
			new City("London", "England", "United Kingdom", "gb", 51.5074, -0.1278),
			new City("Manchester", "England", "United Kingdom", "gb", 53.4808, -2.2426),
			new City("New York", "NY", "United States", "us", 40.7128, -74.0060),
			new City("San Francisco", "CA", "United States", "us", 37.7749, -122.4194),
	};

	static final Place[] PLACES = {
			// Mumbai
			new Place("Leopold Cafe", "Colaba Causeway, Colaba, Mumbai", 18.9225, 72.8317, "cafe", "restaurant", "food"),
			new Place("Britannia & Co. Restaurant", "Wakefield House, Ballard Estate, Mumbai", 18.9345, 72.8398, "restaurant", "food"),
			new Place("Bademiya", "Tulloch Road, Colaba, Mumbai", 18.9217, 72.8325, "restaurant", "meal_takeaway", "food"),
			new Place("Cafe Madras", "Bhaudaji Road, Matunga East, Mumbai", 19.0271, 72.8557, "restaurant", "food"),
			new Place("Theobroma", "Cusrow Baug, Colaba, Mumbai", 18.9176, 72.8311, "bakery", "cafe", "food"),
			new Place("Pizza By The Bay", "Marine Drive, Churchgate, Mumbai", 18.9322, 72.8238, "restaurant", "meal_delivery", "food"),
			// Pune
			new Place("Vaishali", "Fergusson College Road, Shivajinagar, Pune", 18.5213, 73.8415, "restaurant", "food"),
			new Place("Kayani Bakery", "East Street, Camp, Pune", 18.5117, 73.8797, "bakery", "food"),
			// Delhi
			new Place("Karim's", "Gali Kababian, Jama Masjid, Old Delhi", 28.6497, 77.2335, "restaurant", "food"),
			new Place("Indian Accent", "Lodhi Road, New Delhi", 28.5918, 77.2270, "restaurant", "food"),
			new Place("Saravana Bhavan", "Janpath, Connaught Place, New Delhi", 28.6304, 77.2197, "restaurant", "food"),
			new Place("Wenger's", "A Block, Connaught Place, New Delhi", 28.6331, 77.2184, "bakery", "cafe", "food"),
			// Bengaluru
			new Place("Mavalli Tiffin Rooms", "Lalbagh Road, Mavalli, Bengaluru", 12.9551, 77.5855, "restaurant", "food"),
			new Place("Vidyarthi Bhavan", "Gandhi Bazaar Main Road, Basavanagudi, Bengaluru", 12.9450, 77.5713, "restaurant", "food"),
			new Place("Truffles", "St. Marks Road, Bengaluru", 12.9719, 77.6010, "restaurant", "meal_delivery", "food"),
			new Place("Koshy's", "St. Marks Road, Bengaluru", 12.9756, 77.6009, "restaurant", "cafe", "food"),
			// London
			new Place("Dishoom Covent Garden", "12 Upper St Martin's Lane, London", 51.5124, -0.1269, "restaurant", "food"),
			new Place("Monmouth Coffee", "27 Monmouth Street, London", 51.5143, -0.1271, "cafe", "food"),
			// New York
			new Place("Katz's Delicatessen", "205 E Houston St, New York", 40.7223, -73.9874, "restaurant", "meal_takeaway", "food"),
			new Place("Joe's Pizza", "7 Carmine St, New York", 40.7306, -74.0021, "restaurant", "meal_takeaway", "food"),
			// San Francisco
			new Place("Tartine Bakery", "600 Guerrero St, San Francisco", 37.7614, -122.4241, "bakery", "cafe", "food"),
			new Place("Swan Oyster Depot", "1517 Polk St, San Francisco", 37.7907, -122.4205, "restaurant", "food"),
	};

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
