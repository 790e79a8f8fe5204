/*
 * Stores and reads values in private SharedPreferences files. Each call picks the file by the name
 * it is given and uses that same name as the key. Plain values are read by type. Whole objects are
 * Java-serialized, Base64-encoded and kept as a single string, and getObject reverses this. One
 * shared instance is reached through a lazy holder.
 */
package com.privedor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SharedPreferencesUtils {

    private SharedPreferencesUtils(){}

    public static SharedPreferencesUtils getInstance(){
        return SingletonHolder.INSTANCE;
    }

    /**
     * 获取名称为key的xml中key对应的值
     * @param context android 程序上下文
     * @param key 键，同时作为xml的名称
     * @param c 返回值类数据类型的字节码，例如 String.class
     * @param <T> 返回值类型的范型
     * @return key对应的value，若value不存在，返回0，null，flase中相应的值
     */
    public <T> T getValue(Context context,String key,Class<T> c){
        // Only the context is checked; a null context stops here before any file is opened.
        if(context==null)
            throw new RuntimeException("请先调用带有context，name参数的构造！");
        // The key doubles as the file name, so each plain value lives in its own file.
        SharedPreferences sp=context.getSharedPreferences(key,Context.MODE_PRIVATE);
        return this.getValue(key,c,sp);
    }

    public void setObject(Context context,String name,Object value){
        // The whole file is emptied in the same commit as the new value, so a reader never finds it empty.
        SharedPreferences sp=context.getSharedPreferences(name,Context.MODE_PRIVATE);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(baos);
            // The value must be Serializable; otherwise the exception is logged and nothing is
            // written.
            out.writeObject(value);
            String objectVal = new String(Base64.encode(baos.toByteArray(),
                    Base64.DEFAULT));
            SharedPreferences.Editor editor = sp.edit();
            editor.clear().putString(name, objectVal);
            // commit() writes synchronously, so the value is on disk before the method returns.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null)
                    baos.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public <T> T getObject(Context context, String name,Class<T> c){
        T answer=null;
        SharedPreferences sp=context.getSharedPreferences(name,Context.MODE_PRIVATE);
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        try {
            // If the file lacks the key, a fresh object from c's no-argument constructor is
            // returned instead of null.
            if(sp.contains(name)) {
                String objectVal = sp.getString(name, null);
                byte[] buffer = Base64.decode(objectVal, Base64.DEFAULT);
                bais = new ByteArrayInputStream(buffer);
                ois = new ObjectInputStream(bais);
                // The cast is unchecked; a stored object of another class reaches the caller
                // as-is.
                answer= (T) ois.readObject();
            }else{
                answer=c.newInstance();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if (bais != null)
                    bais.close();
                if (ois != null)
                    ois.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return answer;
    }

    /**
     * 获取sp中key对应的值
     * @param key 键
     * @param c 返回值数据类型的字节码
     * @param sp 保存该值的SharedPreferences
     * @param <T> 返回值类型范型
     * @return key对应的值，若值不存在，返回0，null，flase中相应的值
     */
    private <T> T getValue(String key, Class<T> c,SharedPreferences sp){
        try {
            // The type is chosen by building a c from "0", so c needs a public String
            // constructor. Otherwise the exception is logged and null is returned.
            T t=c.getConstructor(String.class).newInstance("0");
            // A type outside these five, such as Double, is still constructed but matches no
            // branch, so the method logs and returns null.
            if(t instanceof Integer){
                return (T) Integer.valueOf(sp.getInt(key,0));
            }else if(t instanceof String){
                return (T) sp.getString(key,"");
            }else if(t instanceof Boolean){
                // new Boolean("0") is false, so Boolean is recognized like the numeric types.
                return (T) Boolean.valueOf(sp.getBoolean(key,false));
            }else if(t instanceof Long){
                return (T) Long.valueOf(sp.getLong(key,0));
            }else if(t instanceof Float){
                return (T) Float.valueOf(sp.getFloat(key,0));
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
            Log.e("system","类型输入错误或者复杂类型无法解析["+e.getMessage()+"]");
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
            Log.e("system","类型输入错误或者复杂类型无法解析["+e.getMessage()+"]");
        }
        Log.e("system","无法找到"+key+"对应的值");
        return null;
    }

    /**
     * Removes every key in the named file, not just the one stored under name.
     */
    public void clearPreference(Context context,String name){
        SharedPreferences sp=context.getSharedPreferences(name,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Loaded on the first getInstance call, which creates the single instance lazily.
     */
    private static class SingletonHolder{
        private static SharedPreferencesUtils INSTANCE = new SharedPreferencesUtils();
    }

}
