/*
 * Holds the shared serializer instances and the SerializerIF contract, plus a demo that sends an
 * anonymous subclass instance through it and back.
 */
package chat.utils.serial;

import java.util.Random;

public class SerialUtils {

    public static final JsonSerializer json=new JsonSerializer();

    /**
     * The same JsonSerializer as json, exposed through the interface so callers rely only on
     * toString and toObject.
     */
    public static final SerializerIF serial=json;

    public interface SerializerIF {

        String toString(Object obj);
        <T> T toObject(String objStr);

    }
    private static class ParentClass{
    }


    private static class Data{
        int data=new Random().nextInt(1000);
    }

    private static class TestData extends ParentClass{

        public Data data=new Data();

        @Override
        public String toString() {
            return "data:"+data.data;
        }
    }

    public static void main(String[] args) {
        // The empty braces make an anonymous subclass, which JsonSerializer tags as TestData.
        TestData data= new TestData() {
        };
        System.out.println(data);
        String seriStr=SerialUtils.serial.toString(data);
        System.out.println(seriStr);
        Object newData=SerialUtils.serial.toObject(seriStr);
        System.out.println(newData);
    }
}
