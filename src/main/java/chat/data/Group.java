/*
 * Maps a chat group to a DynamoDB table whose hash key is a string built as packageName@country
 * and whose range key is the creation time, so one id can hold several groups told apart by
 * timestamp. Static helpers build that id and split it back into package and country with a regex.
 * They also join id and time into a foreign id of the form id#time that names exactly one group.
 * equals and hashCode use the same two key fields.
 */
package chat.data;

import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBAttribute;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBHashKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBIgnore;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBRangeKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBTable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@DynamoDBTable(tableName = "doodleChat-Group")
public class Group{
	private String id;
	private long createTimeStamp;
	private int userCount;
	private String country;
	
	// group id format: <packageName>@<country>
	private static Pattern idPattern = Pattern.compile("((\\w+)(\\.\\w+)*)@(\\w+)");
	
	
	@DynamoDBAttribute
	@DynamoDBHashKey(attributeName = "id")
	public String getId(){
		return id;
	}
	
	public void setId(String id){
		this.id = id;
	}
	
	/**
	 * Builds the id through getGroupId so it has the format the regex parsing expects.
	 */
	@DynamoDBIgnore
	public void setId(String packageName, String country){
		this.id =getGroupId(packageName, country);
	}
	
	@DynamoDBIgnore
	public String getPackageName(){
		return getPackagetName(id);
	}
	
	/**
	 * Reads the country from the id, not from the stored country field, so the two can differ if
	 * set separately.
	 */
	@DynamoDBIgnore
	public String getBelongCountry(){
		return getBelongCountry(id);
	}

	@DynamoDBAttribute
	@DynamoDBRangeKey(attributeName = "createTimeStamp")
	public long getCreateTimeStamp(){
		return createTimeStamp;
	}
	
	public void setCreateTimeStamp(long timeStamp){
		this.createTimeStamp = timeStamp;
	}

	@DynamoDBAttribute
	public int getUserCount() {
		return userCount;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}
	@DynamoDBAttribute
	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}	
	
	@Override
	public boolean equals(Object obj){
		if(obj instanceof Group){
			Group group = (Group)obj;
			// Compares both key fields; the other group's id must not be null.
			return group.getId().equals(getId()) && group.getCreateTimeStamp() == getCreateTimeStamp();
		}
		return false;
	}
	
	@Override
	public int hashCode(){
		int h = (id == null) ? 0 : id.hashCode();
		// Folds the long timestamp into an int the same way Long.hashCode does, matching the
		// fields that equals compares.
		return 31 * h + (int)(createTimeStamp ^ (createTimeStamp >>> 32));
	}
	
	@Override
	public String toString(){
		return "[id:" + id + "]" + "[createTimeStamp:" + createTimeStamp + "]" + "[userCount:" + userCount + "]";
	}
	
	//------------------------------------------------------------------
	
	@DynamoDBIgnore
	public String getForeignId(){
		return getForeignId(this);
	}
	
	/**
	 * Splits on '#' and demands exactly two parts, groupId and the time as text; e.g.
	 * com.foo@us#1500 gives [com.foo@us, 1500], while no '#' or two of them throws. The time is
	 * left unparsed.
	 */
	public static String[] parseForeignId(String foreignId){
		String[] splits = foreignId.split("#");
		if(splits.length != 2){
			throw new IllegalArgumentException(foreignId + " is not a valid groupId");
		}
		return splits;
	}
	
	public static String getForeignId(String gamePackageName, String country, long groupCreateTime){
		return getForeignId(getGroupId(gamePackageName, country), groupCreateTime);
	}
	
	public static String getForeignId(String groupHashId, long groupCreateTime){
		return groupHashId + "#" + groupCreateTime; 
	}
	
	public static String getForeignId(Group group){
		return getForeignId(group.getId(), group.getCreateTimeStamp());
	}
	
	
	//------------------------------------------------------------------
	
	public static String getGroupId(String gamePackageName, String country){
		return gamePackageName + "@" + country;
	}

	public static String getPackagetName(String groupHashId){
		String s = null;
		if(groupHashId != null){
			// matches needs the whole id to fit. Group 1 is the dotted package and group 4 the
			// country, e.g. com.foo.game@us gives com.foo.game. A country holding anything besides
			// letters, digits and underscore, such as a hyphen, fails the match and null is
			// returned.
			Matcher m = idPattern.matcher(groupHashId);
			if(m.matches()){
				s = m.group(1);
			}
		}
		return s;
	}
	
	public static String getBelongCountry(String groupHashId){
		String s = null;
		if(groupHashId != null){
			Matcher m = idPattern.matcher(groupHashId);
			// Group 4 is the part after '@'; a null or non-matching id gives null.
			if(m.matches()){
				s = m.group(4);
			}
		}
		return s;
	}
	

}
