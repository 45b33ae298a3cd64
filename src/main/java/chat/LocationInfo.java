/*
 * Holds a fixed position: latitude, longitude, accuracy, a timestamp in milliseconds and an
 * optional label. Equality and hashing use all five fields and compare floating values by their
 * bit patterns. toString renders the position with a date and time taken from the local calendar.
 */
package chat;

import java.util.Calendar;
import java.util.Date;

public final class LocationInfo
{
    private final double latitude;

    private final double longitude;

    private final float accuracy;

    private final long timestamp;

    private final String label; 
    
    /**
     * lat+long, with accuracy and timestamp -1 and no label
     */
    public LocationInfo(double latitude, double longitude)
    {
        // A value of -1 marks accuracy and timestamp as not given; toString still formats that
        // timestamp as the instant one millisecond before the epoch.
        this(latitude, longitude, -1, -1, null);
    }

    /** lat+long, accuracy, timestamp (msec), label */
    public LocationInfo(double latitude, double longitude, float accuracy,
            long timestamp, String label)
    {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.timestamp = timestamp;
        this.label = label;
    }

    public final boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        final LocationInfo other = (LocationInfo) obj;
        // Comparing bit patterns makes NaN equal to NaN and 0.0 differ from -0.0, unlike ==, and
        // keeps equals consistent with hashCode.
        if (Float.floatToIntBits(accuracy) != Float.floatToIntBits(other.accuracy))
            return false;

        if (Double.doubleToLongBits(longitude) != Double.doubleToLongBits(other.longitude))
            return false;
        if (Double.doubleToLongBits(latitude) != Double.doubleToLongBits(other.latitude))
            return false;
        if (label == null)
        {
            if (other.label != null)
                return false;
        }
        else if (!label.equals(other.label))
            return false;
        if (timestamp != other.timestamp)
            return false;
        return true;
    }

    public final int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + Float.floatToIntBits(accuracy);
        long temp;
        temp = Double.doubleToLongBits(longitude);
        // Folds the 64 bits into 32 by XOR of the high and low halves, the same fold
        // Double.hashCode uses.
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(latitude);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((label == null) ? 0 : label.hashCode());
        result = prime * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    public final String toString()
    {
        // Calendar.getInstance uses the default time zone and locale, so the same timestamp can
        // print differently on machines set up differently.
        Calendar d = Calendar.getInstance();
        d.setTime(new Date(timestamp));
        
        // MONTH counts from 0, hence the +1; March prints as 3.
        String date = new StringBuffer().append(d.get(Calendar.DATE))
                                        .append("/")
                                        .append(d.get(Calendar.MONTH) + 1)
                                        .append("/")
                                        .append(d.get(Calendar.YEAR))
                                        .toString();
        
        // Fields are not zero-padded and milliseconds follow seconds with no separator, so
        // 9:05:07.042 prints as "9:5:742".
        String time = new StringBuffer().append(d.get(Calendar.HOUR_OF_DAY))
                                        .append(":")
                                        .append(d.get(Calendar.MINUTE))
                                        .append(":")
                                        .append(d.get(Calendar.SECOND))
                                        .append(d.get(Calendar.MILLISECOND))
                                        .toString();
        // A null label prints as "null", and longitude comes before latitude; label "home",
        // longitude 19.0, latitude 47.5 and accuracy 10.0 give "home:[19.0, 47.5 (10.0)] at "
        // followed by the date and time.
        return new StringBuffer().append(label)
                                 .append(":[")
                                 .append(longitude)
                                 .append(", ")
                                 .append(latitude)
                                 .append(" (")
                                 .append(accuracy)
                                 .append(")] at ")
                                 .append(date)
                                 .append(" ")
                                 .append(time)
                                 .toString();
    }

}
