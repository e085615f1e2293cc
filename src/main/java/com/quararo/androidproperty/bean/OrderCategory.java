/*
 * Represents a work-order category with its list of sub-categories and is Parcelable, so it can
 * travel between Android components. The protected Parcel constructor reads fields in exactly the
 * order writeToParcel writes them, and CREATOR links the two. Nested Classify repeats the same
 * pattern for its id and name. toString returns the name, so any list that displays items through
 * toString shows category names.
 */
package com.quararo.androidproperty.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 工单类型（来访登记的 "purpose"）及其细分类；desc、selectClassify 只在本地用，记录新建工单的描述和所选细分类
 */
public class OrderCategory implements Parcelable {

    private String id;
    private String name;
    private List<Classify> classifyList;
    private String desc;
    private Classify selectClassify;

    public OrderCategory() {
    }

    /**
     * Must read in the same order writeToParcel writes: id, name, list, desc, then the selection.
     * Swapping any two reads shifts every read after them.
     */
    protected OrderCategory(Parcel in) {
        id = in.readString();
        name = in.readString();
        // Pairs with writeTypedList; a null list written there reads back as null.
        classifyList = in.createTypedArrayList(Classify.CREATOR);
        desc = in.readString();
        // Passing the class loader of Classify lets readParcelable find Classify.CREATOR.
        selectClassify = in.readParcelable(Classify.class.getClassLoader());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Classify> getClassifyList() {
        return classifyList;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Classify getSelectClassify() {
        return selectClassify;
    }

    public void setSelectClassify(Classify selectClassify) {
        this.selectClassify = selectClassify;
    }

    /**
     * 选择器显示的文字
     */
    @Override
    public String toString() {
        // Returns null while name has never been set.
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeTypedList(classifyList);
        dest.writeString(desc);
        // writeParcelable records the class name before the fields, which is why the reading side
        // needs a class loader.
        dest.writeParcelable(selectClassify, flags);
    }

    /**
     * Android looks up this public static field by name when unparcelling, so it must keep the
     * name CREATOR.
     */
    public static final Creator<OrderCategory> CREATOR = new Creator<OrderCategory>() {
        @Override
        public OrderCategory createFromParcel(Parcel in) {
            return new OrderCategory(in);
        }

        @Override
        public OrderCategory[] newArray(int size) {
            return new OrderCategory[size];
        }
    };

    /**
     * 工单细分类
     */
    public static class Classify implements Parcelable {

        private String id;
        private String name;

        public Classify() {
        }

        /**
         * Reads id then name, matching the order in writeToParcel below.
         */
        protected Classify(Parcel in) {
            id = in.readString();
            name = in.readString();
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * 选择器显示的文字
         */
        @Override
        public String toString() {
            return name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
        }

        public static final Creator<Classify> CREATOR = new Creator<Classify>() {
            @Override
            public Classify createFromParcel(Parcel in) {
                return new Classify(in);
            }

            @Override
            public Classify[] newArray(int size) {
                return new Classify[size];
            }
        };
    }
}
