/*
 * Common base for content models: a public id, timestamps, schema and structure ids, an ancestor
 * path and an index. It gives value equality over all seven fields, a matching hashCode, and a
 * Parcelable layout that subclasses such as BaseImage extend by calling super first. A comparator
 * orders items by index.
 */
package com.raltalin.lamusica.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Comparator;

public class BaseItem implements Parcelable{
    /**
     * The fields are public so subclasses and other code can set them directly; AppConfig writes
     * them to a parcel without using the methods here.
     */
    public String[] ancestors;
    public String createdAt;
    public String id;
    public int index;
    public String schemaId;
    public int structureId;
    public String updatedAt;

    public BaseItem() {
    }

    public String[] getAncestors() {
        return ancestors;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String mCreatedAt) {
        this.createdAt = mCreatedAt;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSchemaId() {
        return schemaId;
    }

    public void setSchemaId(String schemaId) {
        this.schemaId = schemaId;
    }

    public int getStructureId() {
        return structureId;
    }

    public void setStructureId(int structureId) {
        this.structureId = structureId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Compares all seven fields, with null equal only to null and ancestors compared element by
     * element. The getClass test means a subclass object never equals a plain BaseItem, even with
     * identical fields, and subclass fields are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseItem baseItem = (BaseItem) o;

        if (index != baseItem.index) return false;
        if (structureId != baseItem.structureId) return false;
        if (!Arrays.equals(ancestors, baseItem.ancestors)) return false;
        if (createdAt != null ? !createdAt.equals(baseItem.createdAt) : baseItem.createdAt != null)
            return false;
        if (id != null ? !id.equals(baseItem.id) : baseItem.id != null) return false;
        if (schemaId != null ? !schemaId.equals(baseItem.schemaId) : baseItem.schemaId != null)
            return false;
        return !(updatedAt != null ? !updatedAt.equals(baseItem.updatedAt) : baseItem.updatedAt != null);

    }

    @Override
    public int hashCode() {
        // Mixes the same seven fields as equals with multiplier 31, counting null as 0, so equal
        // items get equal hashes.
        int result = ancestors != null ? Arrays.hashCode(ancestors) : 0;
        result = 31 * result + (createdAt != null ? createdAt.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + index;
        result = 31 * result + (schemaId != null ? schemaId.hashCode() : 0);
        result = 31 * result + structureId;
        result = 31 * result + (updatedAt != null ? updatedAt.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "BaseItem{" +
                "ancestors=" + Arrays.toString(ancestors) +
                ", createdAt='" + createdAt + '\'' +
                ", id='" + id + '\'' +
                ", index=" + index +
                ", schemaId='" + schemaId + '\'' +
                ", structureId=" + structureId +
                ", updatedAt='" + updatedAt + '\'' +
                '}';
    }



    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the wire layout read back by the protected constructor; subclasses append
     * their own fields after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(this.ancestors);
        dest.writeString(this.createdAt);
        dest.writeString(this.id);
        dest.writeInt(this.index);
        dest.writeString(this.schemaId);
        dest.writeInt(this.structureId);
        dest.writeString(this.updatedAt);
    }

    /**
     * Protected so subclasses can restore the shared prefix with super(in) before reading their
     * own fields.
     */
    protected BaseItem(android.os.Parcel in) {
        this.ancestors = in.createStringArray();
        this.createdAt = in.readString();
        this.id = in.readString();
        this.index = in.readInt();
        this.schemaId = in.readString();
        this.structureId = in.readInt();
        this.updatedAt = in.readString();
    }

    /**
     * Rebuilds a plain BaseItem; subclasses declare their own CREATOR to restore their extra
     * fields.
     */
    public static final Parcelable.Creator<BaseItem> CREATOR = new Parcelable.Creator<BaseItem>() {
        @Override
        public BaseItem createFromParcel(android.os.Parcel in) {
            return new BaseItem(in);
        }

        @Override
        public BaseItem[] newArray(int size) {
            return new BaseItem[size];
        }
    };

    /**
     * Orders by index ascending: items with index 2 and 5 give 2 - 5 = -3, so index 2 sorts first.
     */
    public static final Comparator<BaseItem> DESCENDING_COMPARATOR = new Comparator<BaseItem>() {
        @Override
        public int compare(BaseItem o1, BaseItem o2) {
            return o1.getIndex() - o2.getIndex();
        }
    };
}
