package app.media;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

/**
 * Wraps a Parcel so that you can write data by marking fields
 * with integer ids.
 */
public final class ParcelWriter extends ParcelWriterBase {

	private final Parcel parcel;
    private final SparseIntArray fieldOffsets = new SparseIntArray();
    private int currentField = -1;
    
    private final int startPos;
    private final int endPos;
    private int position = 0;
    private final String indent;

    public ParcelWriter(Parcel p) {
        this(p, p.dataPosition(), p.dataSize(), "");
    }

    private ParcelWriter(Parcel p, int start, int end, String indent) {
        this.parcel = p;
        this.startPos = start;
        this.endPos = end;
        position = start;
        this.indent = indent;
    }

    /**
     * Walks fields from the current position, jumping by each stored length. On a match, the
     * parcel is left just after that field's header. Returns false when the range ends without a
     * match.
     */
    public boolean seekField(int field) {
        int startPos = -1;
        while (position < endPos) {
            parcel.setDataPosition(position);
            int len = parcel.readInt();
            int type = parcel.readInt();
            position += len;
            if (type == field) {
                startPos = parcel.dataPosition();
                break;
            }
        }
        if (startPos == -1) {
            return false;
        }
        parcel.setDataPosition(startPos);
        return true;
    }
    
    /**
     * Starts creating the given field. If another field was being written,
     * it is terminated so that writes will go to the newly created one.
     * 
     * @param field The id for the field being written to.
     */
    public void beginField(int field) {
        // Closes any open field first, so its length does not include the new field.
        endField();
        currentField = field;
        fieldOffsets.put(field, parcel.dataPosition());
        // Placeholder length, patched by endField once the payload size is known.
        parcel.writeInt(0); // metadata length
        parcel.writeInt(field); // metadata type
    }
    
    /**
     * Ends writing the current field to the parcel so that future operations
     * are not accounted for by the field's metadata.
     */
    public void endField() {
        if (currentField < 0) {
            return;
        }
        // Rewrites the placeholder with the bytes written since the field's header, then restores
        // the write position.
        int lengthPos = fieldOffsets.get(currentField);
        int position = parcel.dataPosition();
        parcel.setDataPosition(lengthPos);
        parcel.writeInt(position - lengthPos); // write length
        parcel.setDataPosition(position);
    }

    protected ParcelWriterBase createIndented() {
        // Initialize a nested writer for the parcelable.
        int fieldStartPos = parcel.dataPosition();
        // Before any seek, the nested range runs to the end of this writer's range; after a seek,
        // it ends where the found field ends.
        int fieldEndPos = (position == startPos) ? endPos : position;
        return new ParcelWriter(parcel, fieldStartPos, fieldEndPos, indent + "  ");
    }

    /**
     * An int prefix comes before the array, with -1 for null; readByteArray relies on this prefix
     * to tell null apart.
     */
    public void writeByteArray(byte[] data) {
    	if (data != null) {
    		parcel.writeInt(data.length);
        	parcel.writeByteArray(data);
    	} else {
    		parcel.writeInt(-1);
    	}
    }
    
    public void writeInt(int value) {
        parcel.writeInt(value);
    }

    public void writeString(String value) {
    	parcel.writeString(value);
    }

    /**
     * Writes the given parcelable as a nested parcel that can be retrieved with 
     * readParcelable.
     * 
     * @param parcelable The object to embed.
     */
    public void writeParcelable(Parcelable parcelable) {
        parcel.writeParcelable(parcelable, 0);
    }

    public int readInt() {
        return parcel.readInt();
    }

    public String readString() {
        return parcel.readString();
    }

    public byte[] readByteArray() {
    	int len = parcel.readInt();
    	if (len < 0) {
    		return null;
    	} else {
	        byte[] s = new byte[len];
	        parcel.readByteArray(s);
	        return s;
    	}
    }
    
    /**
     * Reads back the parcelable embedded with writeParcelable.
     * 
     * @return The parcelable embedded by writeParcelable()
     */
    public <T extends Parcelable> T readParcelable() {
        // Uses this class's loader, so the embedded type must be loadable by it.
        return parcel.<T>readParcelable(getClass().getClassLoader());
    }
}
