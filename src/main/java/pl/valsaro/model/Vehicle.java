/*
 * Vehicle record kept as parallel lists of column names and string values. Typed getters look up a
 * value by column name and parse it. The parcel form writes the id, the names and then the values,
 * and the Parcel constructor reads them back in that order.
 */
package pl.valsaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Vehicle implements Serializable, Parcelable {
	
	private static final String DESCRIPTION_POSTFIX = "Description";
	
	private static final long serialVersionUID = 2937053115175177022L;
	
	public static final Parcelable.Creator<Vehicle> CREATOR = new Parcelable.Creator<Vehicle>() {
		@Override
		public Vehicle createFromParcel(Parcel in) {
			return new Vehicle(in);
		}

		@Override
		public Vehicle[] newArray(int size) {
			return new Vehicle[size];
		}
	};
	
	private final long id;
	private List<String> columns;
	private final List<String> columnValues;
	
	/**
	 * Leaves columns null, so lookups throw until updateColumnsNames supplies the names.
	 */
	public Vehicle(long id, List<String> columnValues) {
		if (columnValues == null) {
			throw new IllegalStateException("columnValues parameter cannot be null");
		}
		this.id = id;
		this.columnValues = columnValues;
	}
	
	/**
	 * Keeps the given lists without copying them; the names and values must match one to one.
	 */
	public Vehicle(long id, List<String> columns, List<String> columnValues) {
		if (columns == null) {
			throw new IllegalStateException("columns parameter cannot be null");
		}
		if (columnValues == null) {
			throw new IllegalStateException("columnValues parameter cannot be null");
		}
		if (columns.size() != columnValues.size()) {
			throw new IllegalStateException("columnValues and columns sizes must equals");
		}
		this.id = id;
		this.columns = columns;
		this.columnValues = columnValues;
	}
	
	/**
	 * Read order must mirror writeToParcel.
	 */
	public Vehicle(Parcel in) {
		this.id = in.readLong();
		this.columns = new ArrayList<String>();
		in.readStringList(columns);
		this.columnValues = new ArrayList<String>();
		in.readStringList(columnValues);
	}
	
	public long getId() {
		return id;
	}
	
	/**
	 * Does not check the new name list against the number of values.
	 */
	public void updateColumnsNames(List<String> columns) {
		this.columns = columns;
	}
	
	/**
	 * Linear search that uses the first matching name; an unknown column throws
	 * IllegalStateException.
	 */
	public String getString(String column) {
		int idx = columns.indexOf(column);
		if (idx==-1) {
			throw new IllegalStateException("Vehicle doesn't contains column " + column);
		}
		return columnValues.get(idx);
	}
	
	/**
	 * Looks up the column name with "Description" appended, for example "Speed" becomes
	 * "SpeedDescription"; returns null if that column is absent.
	 */
	public String getStringDescription(String column) {
		int idx = columns.indexOf(column + DESCRIPTION_POSTFIX);
		if (idx==-1) {
			return null;
		}
		return columnValues.get(idx);
	}
	
	public long getLong(String column) {
		// Unparsable text throws NumberFormatException, as in getInteger and getFloat.
		return Long.valueOf(getString(column));
	}
	
	public int getInteger(String column) {
		return Integer.valueOf(getString(column));
	}
	
	public float getFloat(String column) {
		// Accepts a decimal comma, so "12,5" parses as 12.5.
		return Float.valueOf(getString(column).replace(",","."));
	}
	
	public boolean getBoolean(String column) {
		// Gives true only for "true" in any case; any other text gives false and does not throw.
		return Boolean.valueOf(getString(column));
	}
	
	public boolean hasColumn(String column) {
		return columns.indexOf(column)!=-1;
	}
	
	public int getColumnsCount() {
		return columns.size();
	}
	
	public String toString2() {
		StringBuffer b = new StringBuffer();
		b.append("Vehicle [");
		
		// Iterates over the values and uses the same index into the names.
		for (int i=0; i<columnValues.size(); i++) {
			b.append(columns.get(i));
			b.append('=');
			b.append(columnValues.get(i));
			b.append(", ");
		}
		
		b.append(']');
		
		return b.toString();
	}
	
	@Override
	public String toString() {
		// Once Name exists, DriverName and RegistrationPlate must exist too, or getString throws.
		if (!hasColumn("Name")) {
			return "["+id+"]";
		}

		return "["+id+"] "+getString("Name")+ " " + getString("DriverName")+ " " + getString("RegistrationPlate");
	}
	
	/**
	 * Joins Street, City and Country with ", ", skips an empty city or country, and leaves out
	 * "polska" in any case. Example: "Main 1", "Gdansk", "Polska" give "Main 1, Gdansk". With no
	 * parts it falls back to "latitude;longitude".
	 */
	public String getAddress() {
		StringBuilder address = new StringBuilder();

		if (hasColumn("Street")) {
			address.append(getString("Street"));
		}
		
		if (hasColumn("City")) {
			String city = getString("City");
			if (city != null && city.length() > 0) {
				if (address.length() > 0) {
					address.append(", ");
				}
				address.append(city);
			}
		}
		
		if (hasColumn("Country")) {
			String country = getString("Country");
			if (country != null && country.length() > 0 && !country.toLowerCase().equals("polska")) {
				if (address.length() > 0) {
					address.append(", ");
				}
				address.append(country);
			}
		}
		
		if (address.length() == 0 && hasColumn("Longitude") && hasColumn("Latitude")) {
			address.append(getString("Latitude"));
			address.append(";");
			address.append(getString("Longitude"));
		}
		
		return address.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeStringList(this.columns);
		dest.writeStringList(this.columnValues);
	}
	
}
