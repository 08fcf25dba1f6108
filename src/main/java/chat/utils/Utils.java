/*
 * Static helpers for the chat program: date and time text, distinct millisecond timestamps, memory
 * figures, string comparison and shortening, stream copying, random shuffling and names, hex
 * conversion, and SHA-256 digests that can be DES-encrypted. The digest and cipher methods chain:
 * genMsgDigestByte feeds genMsgDigest through toHex, genMsgDigest derives the DES key inside
 * cipher and decipher, and genEncryptedMsgDigest and checkUseEncDigest encrypt and check a digest
 * with DEFAULT_KEY. Static state is a shared Random, a reused Date and the last timestamp; the
 * Date and the timestamp are touched only by synchronized methods.
 */
package chat.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Random;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

  /**
   * The same name goes to SecretKeySpec and Cipher.getInstance, so the key type and cipher always
   * match.
   */
  private static final String ALGORITHM = "DES";

  /**
   * Used by the one-argument cipher and decipher and whenever a null key is passed; it is always
   * hashed before it becomes a DES key.
   */
  private static final String DEFAULT_KEY = "YOUR_DEFAULT_KEY";
  /**
   * 获取格式化的日期
   * @param date
   * @return
   */
  public static String getFormatDate(long date) {
    // Today's dates show only the time, others show date and time, both in the default locale's
    // formats.
    Date d = new Date(date);
    DateFormat df = DateFormat.getDateTimeInstance();
    DateFormat dfTime = DateFormat.getTimeInstance();
  
    Date now = new Date(System.currentTimeMillis());
    if (isSameDay(d, now)) {
      return dfTime.format(d);
    }
    else {
      return df.format(d);
    }
  }

  public static boolean isSameDay(Date date1, Date date2) {
    // Compares day of month, month and year in the default time zone, so two instants a minute
    // apart across local midnight differ.
    return (date1.getDate() == date2.getDate()
            && date1.getMonth() == date2.getMonth()
            && date1.getYear() == date2.getYear());
  }

  private static long lastLogTimeStamp = 0;
  /**
   * Holding the class lock, it sleeps in 1 ms steps until the clock differs from the last value
   * returned, so no two calls return the same number.
   */
  public synchronized static long getDiffTime() {
    long ret = System.currentTimeMillis();
    while(ret == lastLogTimeStamp) {
      try {
        Thread.sleep(1);
      }
      catch (InterruptedException ex) {
        // An interrupt is printed and the loop retries; it never ends the wait.
        ex.printStackTrace();
      }
      ret = System.currentTimeMillis();
    }
    lastLogTimeStamp = ret;
    return ret;
  }

  private static Date currentDate = new Date();
  /**
   * Synchronized because all callers share one Date, which is reset before every format.
   */
  public synchronized static String now() {
    currentDate.setTime(System.currentTimeMillis());
    return currentDate.toLocaleString();
  }

  /**
   * 获取程序启动的路径
   * @return String 返回路径
   */
  public static String getStartUpPath() {
    return System.getProperty("user.dir");
  }

  /**
   * Fills the given object, or a new one when null, so callers can reuse one instance; figures are
   * in decimal megabytes.
   */
  public static MemoryInfo getMemoryInfo(MemoryInfo mi) {
    if(mi == null) {
      mi = new MemoryInfo();
    }

    Runtime runtime = Runtime.getRuntime();

    mi.total = runtime.totalMemory() / 1000.0f / 1000.0f;
    float free = runtime.freeMemory() / 1000.0f / 1000.0f;
    mi.max = runtime.maxMemory() / 1000.0f / 1000.0f;
    // Used memory is derived: total 200.0 and free 150.0 give used 50.0.
    mi.used = mi.total - free;

    return mi;
  }

  public static class MemoryInfo {
    public float max;
    public float total;
    public float used;
  }


  private static final String emailRex = "^(\\w)+(.)*@(\\w)+((\\.\\w{1,3}){1,3})$";
  private static final Pattern emailPattern = Pattern.compile(emailRex);
  public static boolean isEmail(String str) {
    // str must not be null, since Pattern.matcher throws on null input.
    return emailPattern.matcher(str).matches();
  }


  public static void main(String[] args) {
  }

  /**
   * 用来测试同步差别时间的多线程测试
   */
  public static void testDiffTime() {
    // Keeps the last four digits of each timestamp; the set's size shows how many distinct values
    // the five threads saw.
    final TreeSet<Long> intSets = new TreeSet<Long>();

    Runnable r = new Runnable() {
      public void run() {
        int len = 100;
        long intValues[] = new long[len];
        for(int i = 0; i < intValues.length; i++) {
          intValues[i] = Utils.getDiffTime();
        }

        for(int i = 0; i < intValues.length; i++) {
          intSets.add(intValues[i] % 10000);
          System.out.println("diffTime:" + intValues[i] +
                             "intSets.size():" +
                             intSets.size());
        }
      }
    };

    Thread t1 = new Thread(r);
    t1.start();
    Thread t2 = new Thread(r);
    t2.start();
    Thread t3 = new Thread(r);
    t3.start();
    Thread t4 = new Thread(r);
    t4.start();
    Thread t5 = new Thread(r);
    t5.start();
  }

  public static <T> void sort(ArrayList<T> objLists, Comparator<T> com) {
    // Sorting a copy and refilling the list keeps the same list object; with a null comparator
    // every element must be Comparable.
    Object[] objs = objLists.toArray();
    if(com != null) {
      Arrays.sort((T[]) objs, com);
    }
    else {
      Arrays.sort(objs);
    }
    objLists.clear();
    for(Object o : objs) {
      objLists.add((T)o);
    }
  }

  public static boolean strEqual(String str1, String str2) {
    if(str1 == str2) {
      return true;
    }
    else if(str1 == null || str2 == null) {
      return false;
    }
    else {
      return str1.equals(str2);
    }
  }

  /**
   * Equal references, including two nulls, give 0; with nullIsSmaller true, ("A", null) gives 1
   * and (null, "B") gives -1, and false reverses both.
   */
  public static int strCmp(String str1, String str2, boolean nullIsSmaller) {
    int result = 1;
    if(str1 == str2) {
      result = 0;
    }
    else if(str1 != null && str2 == null) {
      result = nullIsSmaller ? 1 : -1;
    }
    else if(str1 == null && str2 != null) {
      result = nullIsSmaller ? -1 : 1;
    }
    else {
      result = str1.compareTo(str2);
    }
    return result;
  }

  public static void testCmp() {
    System.out.println("strCmp(\"A\", \"B\"):" + strCmp("A", "B", true));
    System.out.println("strCmp(\"A\", null):" + strCmp("A", null, false));
    System.out.println("strCmp( null, \"B\"):" + strCmp(null, "B", false));
  }

  public static boolean strIsNullOrEmpty(String str) {
    // Whitespace-only strings count as empty because of trim.
    return (str == null || str.trim().equals(""));
  }

  public static String getShortString(String string, int maxLen) {
    if(Utils.strIsNullOrEmpty(string)) {
      string = "";
    }
    else if(string.length() > maxLen) {
      // The result is exactly maxLen long: "abcdefghij" with maxLen 8 becomes "abcde...".
      string = string.substring(0, maxLen - 3) + "...";
    }
    return string;
  }

  public static void sleep(long millTime) {
    try {
      // An interrupt is printed and swallowed, so the call returns early instead of throwing.
      Thread.sleep(millTime);
    }
    catch (InterruptedException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * clamp(5, 0, 3) returns 3; clamp(-1, 0, 3) returns 0.
   */
  public static float clamp(float value, float min, float max) {
    if (value < min) {
      return min;
    } else if (value > max) {
      return max;
    }
    else {
      return value;
    }
  }

  /**
   * Copies in 1024-byte chunks until read returns -1, then flushes; neither stream is closed here.
   */
  public static void transfer(InputStream in, OutputStream out)
      throws IOException {
    byte[] datas = new byte[1024];
    int len;
    while (true) {
      len = in.read(datas);
      if (len < 0) { //数据读取完毕
        break;
      }
      out.write(datas, 0, len);
    }
    out.flush();
  }

  public static String randGenPackageName() {
    String[] segStr = {"com", "lantern", "doodle", "avatar", "utils", "glorywings"};
    String packageName = "";
    // One to four segments, each a random word with an optional digit 0 to 9, joined by dots, such
    // as "utils7.com".
    int segNum = nextInt(4) + 1;
    for (int i = 0; i < segNum; i++) {
      packageName += segStr[Utils.nextInt(segStr.length)];
      if (Utils.nextBoolean()) {
        packageName += Utils.nextInt(10);
      }
      if (i != segNum - 1) {
        packageName += ".";
      }
    }
    return packageName;
  }

  private static Random rand = new Random();

  public static int nextInt() {
    return rand.nextInt();
  }

  public static int nextInt(int n) {
    return rand.nextInt(n);
  }

  public static boolean nextBoolean() {
    return rand.nextBoolean();
  }

  /**
   * Fisher–Yates shuffle: step i picks a random index among the first size-i slots and swaps it to
   * the last of them, fixing the tail. For three items, steps pick from 0..2 into 2, 0..1 into 1,
   * then 0 stays.
   */
  public static <T> void randomReOrder(ArrayList<T> datas) {
    for (int i = 0; i < datas.size(); i++) {
      int leftNum = datas.size() - i;
      int choosedIndex = rand.nextInt(leftNum);

      T chooseObj = datas.get(choosedIndex);
      datas.set(choosedIndex, datas.get(leftNum - 1));
      datas.set(leftNum - 1, chooseObj);
    }
  }

  public static <T> void randomReOrder(T[] datas) {
    for (int i = 0; i < datas.length; i++) {
      int leftNum = datas.length - i;
      int choosedIndex = rand.nextInt(leftNum);

      T chooseObj = datas[choosedIndex];
      datas[choosedIndex] = datas[leftNum - 1];
      datas[leftNum - 1] = chooseObj;
    }
  }

  public static void testRandomOrder1() {
    ArrayList<Integer> datas = new ArrayList<Integer>();
    datas.add(0);
    datas.add(1);
    datas.add(2);
    datas.add(3);
    datas.add(4);
    datas.add(5);
    datas.add(6);
    datas.add(7);
    datas.add(8);

    int[] sumPerIndex = new int[datas.size()];


    // Sums the value at each index over ten million shuffles; with a uniform shuffle each sum is
    // near 40,000,000, the mean 4 times the count.
    for (int k = 0; k < 10000000; k++) {
      for (int j = 0; j < datas.size(); j++) {
        int sum = sumPerIndex[j];
        sum += datas.get(j);
        sumPerIndex[j] = sum;
      }

      Utils.randomReOrder(datas);
    }

    for (int i = 0; i < sumPerIndex.length; i++) {
      System.out.println("sumPerIndex[" + i + "] = " + sumPerIndex[i]);
    }
  }

  public static void testRandomOrder() {
    Integer[] datas = {0, 1, 2, 3, 4, 5, 6, 7, 8};
    int[] sumPerIndex = new int[datas.length];
    int testCount = 100000;

    for (int k = 0; k < testCount; k++) {
      for (int j = 0; j < datas.length; j++) {
        sumPerIndex[j] += datas[j];
      }

      Utils.randomReOrder(datas);
    }

    for (int i = 0; i < sumPerIndex.length; i++) {
      // expect is 50,000 times 8, or 400,000, the count times the mean value 4; q is each index's
      // deviation from it in percent.
      float expect = (testCount / 2 * (0 + datas.length - 1));
      float q = (sumPerIndex[i] - expect) / expect * 100f;
      System.out.println("sumPerIndex[" + i + "] = " + sumPerIndex[i] +
                         "  q:" + q);
    }
  }

  public static <T> ArrayList<T> asList(T... array) {
    // Returns a new growable ArrayList, unlike the fixed-size list from Arrays.asList.
    ArrayList<T> list = new ArrayList<T>();
    for (T e : array) {
      list.add(e);
    }
    return list;
  }


  private final static String HEX = "0123456789ABCDEF";

  /**
   * 把十六进制表示的字节转换为字节数组
   * @param hexString
   *          十六进制字节
   * @return byte[] 字节数组
   */
  public static byte[] toByte(String hexString) {
    // Each pair of hex digits becomes one byte, wrapping through byteValue: "FF" gives 255, stored
    // as -1. An odd trailing character is ignored.
    int len = hexString.length() / 2;
    byte[] result = new byte[len];
    for (int i = 0; i < len; i++) {
      result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
    }
    return result;
  }

  /**
   * 把字节数组转换成十六进制字符串表示
   * @param stringBytes
   *          字节数组
   * @return String 十六进制字符串表示
   */
  public static String toHex(byte [] stringBytes) {
    StringBuffer result = new StringBuffer(stringBytes.length * 2);

    for (int i = 0; i < stringBytes.length; i += 1) {
      // The mask drops sign extension: byte -1 shifted right is -1, masked to 15, giving 'F', so
      // it prints as "FF" in uppercase.
      result.append(HEX.charAt((stringBytes[i] >> 4) & 0x0f)).append(HEX.
          charAt(stringBytes[i] & 0x0f));
    }

    return result.toString();
  }

  public static boolean checkUseEncDigest(String data, String digest) {
    // If deciphering fails, s is null and the equals below returns false.
    String s = decipher(digest);
    String compareDigest = Utils.genMsgDigest(data);
    if (compareDigest.equals(s)) {
      return true;
    }

    return false;
  }


  public static boolean check(String data, String digest) {
    String compareDigest = Utils.genMsgDigest(data);
    // Both sides are uppercase hex, so a lowercase digest never matches.
    return compareDigest.equals(digest);
  }

  public static String genEncryptedMsgDigest(String data) {
    String msgDigest = Utils.genMsgDigest(data);
    return cipher(msgDigest);
  }

  public static String genMsgDigest(String data) {
    byte[] digest = genMsgDigestByte(data);
    return toHex(digest);
  }

  public static byte[] genMsgDigestByte(String data) {
    byte[] digest;
    try {
      MessageDigest alg = MessageDigest.getInstance("SHA-256"); // 生成一个SHA-256摘要计算器
      // getBytes uses the platform default charset, so the same text digests alike only under the
      // same charset.
      alg.update(data.getBytes()); // 计算

      digest = new byte[16]; // sha-256的摘要为32字节,截取前16字节
      // With 16 bytes kept, genMsgDigest always yields 32 hex characters.
      System.arraycopy(alg.digest(), 0, digest, 0, digest.length); // 生成摘要
    }
    catch (NoSuchAlgorithmException ex) {
      digest = null;
    }
    return digest;
  }

  public static void testDigest() {
    String[] datas = {"1", "123123123123", "1231233423423ada1df3a", "123123123123", "1231231afasdfada1df3a"};
    String digest = genMsgDigest(datas[1]);
    for (String data : datas) {
      if (check(data, digest)) {
        System.out.println(digest + " is digest of " + data);
      }
      else {
        System.err.println(digest + " is not digest of " + data);
      }
    }
  }

  public static String cipher(String data) {
    String s;
    try {
      // Failures are printed and turned into null, so callers must handle a null result.
      s = Utils.cipher(Utils.DEFAULT_KEY, data);
    }
    catch (Exception ex) {
      ex.printStackTrace();
      s = null;
    }
    return s;
  }

  public static String decipher(String data) {
    String s;
    try {
      s = Utils.decipher(Utils.DEFAULT_KEY, data);
    }
    catch (Exception ex) {
      ex.printStackTrace();
      s = null;
    }
    return s;
  }

  public static String cipher(String secretKey, String data) throws Exception {
    // The key is hashed and its first 8 hex characters, as ASCII bytes, form the 8-byte DES key;
    // decipher derives it the same way, so both need the same secretKey.
    secretKey = Utils.genMsgDigest(secretKey == null? DEFAULT_KEY: secretKey);
    secretKey = secretKey.substring(0, 8);
    if (secretKey == null || secretKey.length() != 8) {
      throw new Exception("Invalid key length - 8 bytes key needed!");
    }
    SecretKey key = new SecretKeySpec(secretKey.getBytes(), ALGORITHM);

    Cipher cipher = Cipher.getInstance(ALGORITHM);
    cipher.init(Cipher.ENCRYPT_MODE, key);
    // Ciphertext is returned as hex so it can travel as text and be read back by decipher through
    // toByte.
    return Utils.toHex(cipher.doFinal(data.getBytes()));
  }

  public static String decipher(String secretKey, String data) throws Exception {
    secretKey = Utils.genMsgDigest(secretKey == null? DEFAULT_KEY: secretKey);
    secretKey = secretKey.substring(0, 8);
    if (secretKey == null || secretKey.length() != 8) {
      throw new Exception("Invalid key length - 8 bytes key needed!");
    }

    SecretKey key = new SecretKeySpec(secretKey.getBytes(), ALGORITHM);
    Cipher cipher = Cipher.getInstance(ALGORITHM);
    cipher.init(Cipher.DECRYPT_MODE, key);
    // Decrypted bytes become text with the default charset, matching the getBytes used when
    // encrypting.
    return new String(cipher.doFinal(Utils.toByte(data)));
  }

  public static void testDES() {
    String originData = "今天是周五，明天就是周末了";
    String eData = Utils.cipher(originData);
    // The extra digit makes the hex length odd, and toByte ignores it, so decryption still sees
    // the original ciphertext.
    eData += "1";
    System.out.println(eData);

    String deData = Utils.decipher(eData);
    System.out.println(deData);
  }

  public static void testDesDigest() {
    String originData = "今天是周五，明天就是周末了";
    System.out.println("原始数据:" + originData);
    String enMsgDigest = genEncryptedMsgDigest(originData);
    System.out.println("加密摘要:" + enMsgDigest);
    // The encrypted digest is deciphered and compared with a fresh digest of the same text, so
    // this prints true.
    System.out.println("检查结果:" + checkUseEncDigest(originData, enMsgDigest));
  }
}
