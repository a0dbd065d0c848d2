/*
 * Maps a subclass's declared fields to and from a client object whose type supplies a schema, and
 * parcels subclasses by reflection. At construction the schema decides which declared fields take
 * part and which one is the key. save creates a new client object from the non-key values, update
 * pushes updateable values to the existing one, and mapObject copies the object's data back into
 * the fields. writeToParcel writes the class name, the non-static declared fields in name order,
 * then the client object; CREATOR reads them back in that order.
 */
package com.jalvalia.android.model;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.jalvalia.android.api.JalvaliaException;
import com.jalvalia.android.api.IClientObject;
import com.jalvalia.android.api.IClientObjectType;
import com.jalvalia.android.api.impl.ClientObject;
import com.jalvalia.android.api.impl.ClientObjectType;
import com.jalvalia.android.impl.FieldMetadata;


import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

public abstract class BaseModel implements Parcelable {
	
	private final String TAG = BaseModel.class.getSimpleName();
	/**
	 * Maps a declared field name to its Field, holding only names found in the schema; filled by
	 * constructClassfieldSet.
	 */
	private Map<String,Field> modelFields;
	
	/**
	 * Name of the schema field flagged as key. It stays null when no field is flagged, and then
	 * neither save's create map nor update's request map gets any values.
	 */
	private String keyFieldName;

	private IClientObject clientObject;
	
	public BaseModel(){
		constructClassfieldSet();
	}
	public BaseModel(IClientObject clientObject){
		this();
		this.clientObject = clientObject;
		mapObject();
	}
	
	// Use this where you don't want a prepopulated CO but you still need access to other methods
	public BaseModel(Parcelable parcelable) {
		this();
	}
	
	/**
	 * If the schema lookup throws, the error is only logged and the map stays empty or partial;
	 * ensureModelFieldInitialization retries later when the map is empty.
	 */
	private synchronized void constructClassfieldSet() {
		modelFields = Maps.newConcurrentMap();
		try {
			// Only fields declared by the concrete class are seen, not inherited ones, so
			// BaseModel's own fields are never mapped.
			Field[] methods = getClass().getDeclaredFields();
		
			List<FieldMetadata> schema = getClientObjectType().getSchema();
			
			Set<String> schemaFieldNames = Sets.newHashSetWithExpectedSize(schema.size());
			for(FieldMetadata fm : schema) {
				schemaFieldNames.add(fm.getName());
				if(fm.isKey()) {
					keyFieldName = fm.getName();
				}
			}
			for( Field field : methods ){
				
				if(schemaFieldNames.contains(field.getName())) {
					modelFields.put(field.getName(),field);
				} else {
					// A discarded field stays out of save, update and mapObject, though dehydrate
					// still parcels it.
					Log.w(getClass().getSimpleName(), "Discarding field '"+field.getName()+"' from CO mapping");
				}
				
			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}
	
	abstract public IClientObjectType getClientObjectType();
	
	public Set<String> getFieldSubset() {
		return null;
	}
	
	/**
	 * Builds the create request from mapped fields that are neither the key nor null. For example,
	 * with id as key, title "A" and note null, only title=A is sent. The object returned by create
	 * replaces clientObject, and its data, key included, is copied back into the fields.
	 */
	public void save() throws JalvaliaException, IllegalAccessException {
		ensureModelFieldInitialization();
		
		ConcurrentMap<String,Object> fields = Maps.newConcurrentMap();
		
		for(String fieldName : modelFields.keySet()){
			 if( keyFieldName != null && !fieldName.equals(keyFieldName)){
				
					Field field = modelFields.get(fieldName);
					field.setAccessible(true);
					Object val = field.get(this);
					if( val != null ){
						fields.put(fieldName, val);
					}
			 }
		}
		clientObject = getClientObjectType().create(fields);
		mapObject();
		
	}

	/**
	 * Builds two maps. coFields starts from the current client object's data, or an empty map, and
	 * takes each non-null field that is updateable or the key; it becomes the new clientObject.
	 * fields holds only non-null, updateable, non-key values and is the update request. On success
	 * those values are also merged into the object's data.
	 */
	public boolean update() throws JalvaliaException, IllegalAccessException {
		

		ConcurrentMap<String,Object> fields = Maps.newConcurrentMap();		
		Map<String,Object> coFields = clientObject == null ? Maps.newConcurrentMap() : clientObject.getData();
		
		List<FieldMetadata> schema = getClientObjectType().getSchema();
		
		for(String fieldName : modelFields.keySet()){
			Field field = modelFields.get(fieldName);
			
			
			
			field.setAccessible(true);
			Object val = field.get(this);
			// Including the key lets the rebuilt client object carry the record's key along with
			// the new values.
			if( coFields != null && val != null && (getClientObjectType().getFieldMetadata(fieldName).isUpdateable() || getClientObjectType().getFieldMetadata(fieldName).isKey()) ){
				coFields.put(fieldName, val);
			}
			
			// Example: with id as key, title updateable and createdAt not updateable, title goes
			// into both maps, id only into coFields, and createdAt into neither.
			if( keyFieldName != null && !fieldName.equals(keyFieldName) && isFieldUpdateable(schema,fieldName) ){
				if( val != null ){
					fields.put(fieldName, val);
				}
			}
		}
		if( coFields != null){
			clientObject = new ClientObject((ClientObjectType)getClientObjectType(), coFields);
		}
		if( clientObject.update(fields) ){
			Map<String,Object> data = clientObject.getData();
			data.putAll(fields);
			
			return true;
		}
		
		return false;
	}
	
	private boolean isFieldUpdateable(List<FieldMetadata> schema, String fieldName) {
		for(FieldMetadata fm : schema) {
			if( fm.getName().equals(fieldName) && fm.isUpdateable() ) {
				return true;
			}
		}
		return false;
	}
	public void delete() throws JalvaliaException {
		clientObject.remove();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Rebuilds the map when construction left it empty, such as after a failed schema lookup.
	 */
	private void ensureModelFieldInitialization(){
		if( modelFields == null || modelFields.isEmpty() ){
			constructClassfieldSet();
		}
	}
	
	
	/**
	 * Only non-null values overwrite fields, so a field absent from the data keeps its current
	 * value. A type mismatch throws inside the loop, is logged, and leaves the remaining fields
	 * unset.
	 */
	private void mapObject(){
		try {
			
			Map<String,Object> data = clientObject.getData();
			if( data != null ){
				for(String fieldName : modelFields.keySet()){
					
					Field field = modelFields.get(fieldName);
					field.setAccessible(true);
					Object val = data.get(fieldName);
					if(val != null) {
						field.set(this,val);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
			Log.e(TAG,"Error while invoking setter methods on " + getClass().getSimpleName());
		}
	}
	
	
    /**
     * Orders members by name, with a type descriptor appended for methods and constructors. This
     * lets parceling walk fields in the same order on both sides, whatever order reflection
     * returns them in.
     */
    private static Comparator<Field> compareMemberByName = new CompareMemberByName();

    public static class CompareMemberByName implements Comparator {
        private CompareMemberByName() {
        }

        @Override
        public int compare(Object o1, Object o2) {
            String name1 = ((Member)o1).getName();
            String name2 = ((Member)o2).getName();

            if (o1 instanceof Method) {
                name1 += getSignature((Method)o1);
                name2 += getSignature((Method)o2);
            } else if (o1 instanceof Constructor) {
                name1 += getSignature((Constructor)o1);
                name2 += getSignature((Constructor)o2);
            }
            return name1.compareTo(name2);
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
	private static String getSignature(Class c) {
        String type = null;

        if (c.isArray()) {
            Class cl = c;
            int dimensions = 0;

            while (cl.isArray()) {
                dimensions++;
                cl = cl.getComponentType();
            }
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < dimensions; i++) {
                sb.append("[");
            }
            sb.append(getSignature(cl));
            type = sb.toString();
        } else if (c.isPrimitive()) {
            if (c == Integer.TYPE) {
                type = "I";
            } else if (c == Byte.TYPE) {
                type = "B";
            } else if (c == Long.TYPE) {
                type = "J";
            } else if (c == Float.TYPE) {
                type = "F";
            } else if (c == Double.TYPE) {
                type = "D";
            } else if (c == Short.TYPE) {
                type = "S";
            } else if (c == Character.TYPE) {
                type = "C";
            } else if (c == Boolean.TYPE) {
                type = "Z";
            } else if (c == Void.TYPE) {
                type = "V";
            }
        } else {
            type = "L" + c.getName().replace('.', '/') + ";";
        }
        return type;
    }

    /**
     * Builds a method descriptor; for example, int f(String) gives "(Ljava/lang/String;)I".
     */
    private static String getSignature(Method m) {
        StringBuffer sb = new StringBuffer();
        sb.append("(");
        Class[] params = m.getParameterTypes();
        for (int j = 0; j < params.length; j++) {
            sb.append(getSignature(params[j]));
        }
        sb.append(")");
        sb.append(getSignature(m.getReturnType()));
        return sb.toString();
    }

    /**
     * Constructors always end in "V"; for example, a constructor taking a long gives "(J)V".
     */
    private static String getSignature(Constructor m) {
        StringBuffer sb = new StringBuffer();
        sb.append("(");
        Class[] params = m.getParameterTypes();
        for (int j = 0; j < params.length; j++) {
            sb.append(getSignature(params[j]));
        }
        sb.append(")");
        sb.append("V");
        return sb.toString();
    }

	
	
	/**
	 * Reads declared instance fields sorted by name, with the same per-type encoding as dehydrate.
	 * Unsupported types are skipped on both sides, so the stream stays aligned.
	 */
	public static void rehydrate(BaseModel bo, Parcel in) throws IllegalAccessException {
        Log.i("BaseModel", "rehydrating... " + bo.getClass().toString());

	    Object o;
        Field[] fields = bo.getClass().getDeclaredFields();
        Arrays.sort(fields, compareMemberByName);

        for (Field field : fields){
            // Static fields are skipped here as in dehydrate; BaseModel's private fields are not
            // declared by the subclass, so they are not read here either.
            if (Modifier.isStatic(field.getModifiers()))
                continue;
            field.setAccessible(true);

            if (field.getType().equals(int.class)) {
                o = in.readInt();
            } else if (field.getType().equals(double.class)) {
                o = in.readDouble();
            } else if (field.getType().equals(float.class)) {
                o = in.readFloat();
            } else if (field.getType().equals(long.class)) {
                o = in.readLong();
            } else if (field.getType().equals(String.class)) {
                o = in.readString();
            } else if (field.getType().equals(boolean.class)) {
                // Only a byte equal to 1 reads as true.
                o = in.readByte() == (byte) 1 ? true : false;
            } else if (field.getType().equals(Date.class)) {
                long date = in.readLong();
                // Zero stands for a null Date, so the field keeps its default; a Date at epoch 0
                // reads back the same way.
                if (date != 0) {
                    field.set(bo, new Date(date));
                }
                continue;
            } else if (BaseModel.class.isAssignableFrom(field.getType())) {
                Log.e("BaseModel", "read BaseModel:  (" + field.getType().toString() + ")");
                // The nested model is read with the class loader of the field's declared type and
                // goes through CREATOR, which reads its class name first.
                o = in.readParcelable(field.getType().getClassLoader());
            } else {
                Log.e("BaseModel", "Could not read field from parcel: " + field.getName() + " (" + field.getType().toString() + ")");
                continue;
            }

            field.set(bo, o);
        }
	}
	
    /**
     * Writes each non-static declared field of the concrete class in name order. Supported types
     * are int, long, float, double, String, boolean, Date and nested BaseModel; any other type
     * writes nothing.
     */
    public static void dehydrate(BaseModel bo, Parcel out) throws IllegalAccessException {
        Log.i("BaseModel", "dehydrating... " + bo.getClass().toString());


        Field[] fields = bo.getClass().getDeclaredFields();
        Arrays.sort(fields, compareMemberByName);
        for (Field field : fields){
            if (Modifier.isStatic(field.getModifiers()))
                continue;
            field.setAccessible(true);

            if (field.getType().equals(int.class)) {

                out.writeInt(field.getInt(bo));
            } else if (field.getType().equals(double.class)) {
                out.writeDouble(field.getDouble(bo));
            } else if (field.getType().equals(float.class)) {
                out.writeFloat(field.getFloat(bo));
            } else if (field.getType().equals(long.class)) {
                out.writeLong(field.getLong(bo));
            } else if (field.getType().equals(String.class)) {
                out.writeString((String) field.get(bo));
            } else if (field.getType().equals(boolean.class)) {
                out.writeByte(field.getBoolean(bo) ? (byte) 1 : 0);
            } else if (field.getType().equals(Date.class)) {
                Date f = (Date) field.get(bo);
                // A null Date is written as 0 so that slot always holds a long.
                out.writeLong(f != null ? f.getTime() : 0);
            } else if (BaseModel.class.isAssignableFrom(field.getType())) {
                Log.e("BaseModel", ":  (" + field.getType().toString() + ")");
                // The nested model writes its own class name, fields and client object through
                // writeToParcel.
                out.writeParcelable((BaseModel) field.get(bo), 0);
            } else {
                Log.e("BaseModel", "Could not write field to parcel:  (" + field.getType().toString() + ")");
            }
        }
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // The class name comes first so CREATOR can instantiate the right subclass before reading
        // its fields.
        dest.writeString(getClass().getName());

        try {
            BaseModel.dehydrate(this, dest);
            // The client object follows the fields because dehydrate does not see BaseModel's
            // private state.
            dest.writeParcelable(clientObject, 0);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

	}
	
    public static final Parcelable.Creator<BaseModel> CREATOR = new Parcelable.Creator<BaseModel>() {

        @Override
        public BaseModel createFromParcel(Parcel source) {
        	BaseModel bo;
            try {
            	// Reads the class name written by writeToParcel. The subclass needs an accessible
            	// no-argument constructor, and its schema-based field mapping runs before the
            	// fields are filled.
            	Class clazz = Class.forName(source.readString());
            	Log.i("BaseModel", "Creator: " + clazz.getSimpleName());
				bo = (BaseModel) clazz.newInstance();
				BaseModel.rehydrate(bo, source);
				bo.clientObject = (IClientObject)source.readParcelable(ClientObject.class.getClassLoader());
				return bo;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
            return null;
        }

        @Override
        public BaseModel[] newArray(int size) {
            return new BaseModel[size];
        }
    };

	
	
}
