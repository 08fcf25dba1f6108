/*
 * Turns objects into JSON text and back with jsonbeans, reusing Json instances from a bounded
 * pool. Each call borrows a Json with getJson, which builds a new one when the pool is empty. It
 * returns the Json with putJsonBack, which logs the pool size when the size has moved by more than
 * 50 or 30 minutes have passed since the last log. toString wraps the object in JsonWrapper under
 * field o, and toObject reads field o back. The static test methods pass lists, arrays and sets
 * through SerialUtils.json and print the results.
 */
package chat.utils.serial;

import com.esotericsoftware.jsonbeans.Json;
import com.esotericsoftware.jsonbeans.JsonReader;
import com.esotericsoftware.jsonbeans.JsonValue;
import com.esotericsoftware.jsonbeans.OutputType;
import chat.utils.Log;
import chat.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;
import java.util.concurrent.ArrayBlockingQueue;

public class JsonSerializer implements SerialUtils.SerializerIF {

    public static final String TAG="JsonSerializer";

    private static final boolean debug=false;

    /**
     * Pool of idle Json instances. The capacity of 10000 caps how many are kept, and an offer to a
     * full queue is refused, so the extra instance is simply dropped.
     */
    ArrayBlockingQueue<Json> jsons=new ArrayBlockingQueue<>(10000);

    /**
     * Pool size and time at the last log line. Both start at 0, so the first return always logs,
     * because more than 30 minutes have passed since time zero.
     */
    private int jsonCountLast=0;
    private long lastLogTime=0;

    /**
     * 1000*60*30 = 1,800,000 ms, which is thirty minutes.
     */
    private final long MAX_LOG_TIME=1000*60*30;
    private final int MAX_LOG_DELTA=50;

    /**
     * Never returns null: a fresh Json with javascript-style output stands in when no idle one is
     * queued.
     */
    private Json getJson(){
        Json json=jsons.poll();

        if (json==null){
            json=new Json(OutputType.javascript);
        }
        return json;
    }

    private void putJsonBack(Json json){
        jsons.offer(json);

        int jsonSize=jsons.size();

        logJsonSize(jsonSize);
    }

    /**
     * Builds a reason from either trigger. For example, with jsonCountLast 3 and size 60, |60-3| =
     * 57 > 50 adds the delta reason. The last count and time are updated only when a reason
     * exists, so small drifts add up until they pass 50.
     */
    private void logJsonSize(int jsonSize) {
        String logReason="";
        long now=System.currentTimeMillis();


        if (now-lastLogTime>MAX_LOG_TIME){
            logReason+="MAX_LOG_TIME("+MAX_LOG_TIME+") expired.";
        }

        if (Math.abs(jsonSize-jsonCountLast)>MAX_LOG_DELTA){
            logReason+="MAX_LOG_DELTA("+MAX_LOG_DELTA+") expired.";
        }

        if (!Utils.strIsNullOrEmpty(logReason)){
            Log.d(TAG,"jsons.size():"+jsonSize+"reason:"+logReason);
            jsonCountLast=jsonSize;
            lastLogTime=now;
        }
    }

    @Override
    public String toString(Object obj) {

        Json json = getJson();


        // Registers the class under its plain name, with anonymous classes replaced by their first
        // named superclass, so the tag written for the value names that class.
        json.addClassTag(getClassName(obj.getClass()), obj.getClass());

        // Wrapping places the object in a field declared as Object, so jsonbeans writes the
        // value's class with it. The text has the shape {o: ...}.
        String str = json.toJson(new JsonWrapper(obj));

        putJsonBack(json);

        return str;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T toObject(String objStr){

        Json json=getJson();

        Object o=null;
        // A parse or read failure is only logged and leaves o null, so callers get null instead of
        // an exception.
        try {
            // jsonbeans 0.7 reads an array into the Object field as a plain Object: a list is read as an ArrayList
            JsonValue value=new JsonReader().parse(objStr).get("o");
            Class<?> type=value.isArray()?ArrayList.class:Object.class;
            o=json.readValue(type,value);
        }catch (Exception e){
            Log.d(TAG,"toObject parse error:"+e+" input:"+objStr);
        }

        // Runs on both paths, because the catch swallows the error.
        putJsonBack(json);

        // The cast is unchecked: a wrong T shows up only as a ClassCastException where the caller
        // assigns the result.
        return (T) o;
    }

    /**
     * Pretty-prints the object directly, with no wrapper and no class tag registration.
     */
    public String toStringSimple(Object obj){
        Json json=getJson();
        String str=json.prettyPrint(obj);
        putJsonBack(json);
        return str;
    }

    /**
     * Climbs from an anonymous class to its first named superclass. For example, new TestData(){}
     * yields TestData's name, so the tag never names the anonymous class itself.
     */
    private static String getClassName(Class<?> aClass) {
        while (aClass.isAnonymousClass()){
            aClass=aClass.getSuperclass();
        }
        return aClass.getName();
    }

    /**
     * Gives every serialized value the same outer shape with the single field o, which toObject
     * reads back by name.
     */
    public static class JsonWrapper{
        public Object o=null;

        public JsonWrapper() {
        }

        public JsonWrapper(Object obj) {
            this.o=obj;
        }
    }

    /**
     * Sends a list mixing Data1 and Data2 through toString and toObject, then uses instanceof to
     * show which subclass each element came back as.
     */
    public static void testArraySerial(){
        ArrayList<AbstractData> datas=new ArrayList<>();

        datas.add(new Data1(0));
        datas.add(new Data2(1));
        datas.add(new Data1(2));
        datas.add(new Data2(3));

        String serialData=SerialUtils.json.toString(datas);

        System.out.println(serialData);
        ArrayList<AbstractData> niDatas=(ArrayList<AbstractData>)SerialUtils.json.toObject(serialData);

        for (AbstractData data:niDatas){
            if (data instanceof Data1){
                Data1 data1=(Data1)data;
                System.out.println("class:"+data.getClass()+" data1:"+data1.data1);
            }
            if (data instanceof Data2){
                Data2 data1=(Data2)data;
                System.out.println("class:"+data.getClass()+" data2:"+data1.data2);
            }
        }
    }

    /**
     * Serializes a LinkedList and prints the text, then prints the original list's elements. The
     * text is not read back.
     */
    public static void testLinkedList(){
       LinkedList<String> set=new LinkedList<String>();

        set.add("belvizo1");
        set.add("belvizo2");
        set.add("belvizo3");

        String serialStr=SerialUtils.json.toString(set);
        System.out.println(serialStr);

        Iterator<String> it=set.iterator();

        while (it.hasNext()){
            String element=it.next();
            System.out.println(element);
        }
    }

    /**
     * Serializes an Integer array and prints the class that toObject returns for it.
     */
    public static void testArray(){
        Integer[] datas={0,1,2,3};
        String info=SerialUtils.json.toString(datas);

        System.out.println(info);
        Object obj=SerialUtils.json.toObject(info);
        System.out.println(obj.getClass());
    }

    /**
     * Sends an ArrayList of four Integers through toString and toObject, casts the result back to
     * ArrayList and prints its size and elements.
     */
    public static void testArrayList(){
        ArrayList<Integer> datas=new ArrayList<Integer>();

        datas.add(0);
        datas.add(1);
        datas.add(2);
        datas.add(3);

        String info=SerialUtils.json.toString(datas);

        System.out.println(info);
        Object obj=SerialUtils.json.toObject(info);

        ArrayList<Integer> ints=(ArrayList<Integer>)obj;

        System.out.println("ints.size():"+ints.size());

        for (Integer aInt:ints){
            System.out.println(aInt);
        }
    }

    /**
     * Serializes a TreeSet and only prints the text.
     */
    public static void testSet(){

        TreeSet<Integer> intSet=new TreeSet<Integer>();
        intSet.add(0);
        intSet.add(1);
        intSet.add(2);
        intSet.add(3);

        String setInfo=SerialUtils.json.toString(intSet);
        System.out.println(setInfo);

    }


    /**
     * Base type for the mixed-list test. Data1 stores 1 in data and Data2 stores 2, and the no-arg
     * constructors let jsonbeans create instances reflectively.
     */
    public static class AbstractData{

        int data;

        public AbstractData() {
        }

        public AbstractData(int data) {
            this.data = data;
        }
    }

    public static class Data1 extends AbstractData{
        int data1;

        public Data1() {
        }

        public Data1(int data1) {
            super(1);
            this.data1=data1;
        }
    }

    public static class Data2 extends AbstractData{
        int data2;

        public Data2() {
        }

        public Data2(int data2) {
            super(2);
            this.data2=data2;
        }
    }
}
