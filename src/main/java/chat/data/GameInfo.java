/*
 * Maps one game's record to a DynamoDB table keyed by its package name, through annotated getters
 * that DynamoDBMapper reads; getters marked ignore are computed views that are not stored. Several
 * stored fields are strings that hold richer data. The chat intro may carry per-language text, and
 * the spread flag is a string so it can serve as a secondary index hash key. The spread guide is
 * JSON written and read through SerialUtils. Image URLs are derived from the package name.
 */
package chat.data;

import com.esotericsoftware.jsonbeans.Json;
import chat.utils.serial.SerialUtils;

import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBAttribute;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBHashKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBIgnore;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBIndexHashKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBIndexRangeKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBTable;

@DynamoDBTable(tableName = "doodleChat-GameInfo")
public class GameInfo {
	private String packageName;
	private String gameName;
	private long createTimeStamp;
	private String chatIntro;
	private String allowSpread;
	private String spreadGuideInfo;
	
	@DynamoDBAttribute
	@DynamoDBHashKey(attributeName = "packageName")
	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	@DynamoDBAttribute
	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	
	@DynamoDBAttribute
	public String getChatIntro() {
		return chatIntro;
	}
	
	/**
	 * Gives the English intro, with the same fallback to the raw text as getIntroByCountry.
	 */
	@DynamoDBIgnore
	public String getDefaultChatIntro(){	
		return getIntroByCountry("en");
	}
	
	// chatIntro may hold a JSON object with one intro per language; otherwise the raw text is returned
	@DynamoDBIgnore
	public String getIntroByCountry(String country){
		Json json = new Json();
		try{
			// A parse failure is swallowed, so plain-text intros fall through to the raw return
			// below; a parsed object that lacks the asked language yields null, not the raw text.
			GameIntro gameIntro =  json.fromJson(GameIntro.class, getChatIntro());
			// Only en, ja and ko are mapped; any other code, including null, skips to the raw
			// return even when the text is valid JSON.
			if("en".equals(country)){
				return gameIntro.en;
			}else if("ja".equals(country)){
				return gameIntro.ja;
			}else if("ko".equals(country)){
				return gameIntro.ko;
			}
		}catch(Exception e){
		}
		
		return getChatIntro();
		
		
	}

	public void setChatIntro(String chatIntro) {
		this.chatIntro = chatIntro;
	}
	
	/**
	 * Range key of the allowSpread index, so games sharing a spread value can be queried in
	 * creation-time order.
	 */
	@DynamoDBAttribute
	@DynamoDBIndexRangeKey(globalSecondaryIndexName = "allowSpread-createTimeStamp-index")
	public long getCreateTimeStamp() {
		return createTimeStamp;
	}

	public void setCreateTimeStamp(long createTimeStamp) {
		this.createTimeStamp = createTimeStamp;
	}
	
	/**
	 * Kept as a String because it is that index's hash key; the boolean setter writes "true" or
	 * "false", and isAllowSpreadB turns it back.
	 */
	@DynamoDBAttribute(attributeName = "allowSpread")
	@DynamoDBIndexHashKey(globalSecondaryIndexName = "allowSpread-createTimeStamp-index")
	public String isAllowSpread() {
		return allowSpread;
	}
	
	@DynamoDBIgnore
	public boolean isAllowSpreadB(){
		// parseBoolean ignores case and gives false for null or any other text, so an unset value
		// reads as not allowed.
		return Boolean.parseBoolean(allowSpread);
	}

	public void setAllowSpread(boolean allowSpread) {
		this.allowSpread = "" + allowSpread;
	}
	
	public void setAllowSpread(String allowSpread) {
		this.allowSpread = allowSpread;
	}
	
	@DynamoDBAttribute(attributeName =  "spreadGuideInfo")
	public String getSpreadGuideInfo() {
		return spreadGuideInfo;
	}

	/**
	 * Decodes the stored text with the same SerialUtils serializer the object setter below writes
	 * with; the cast assumes the text decodes to a SpreadGuideInfo.
	 */
	@DynamoDBIgnore
	public SpreadGuideInfo getSpreadInfoObj(){
		return (SpreadGuideInfo) SerialUtils.json.toObject(spreadGuideInfo);
	}
	
	/**
	 * Stores the text unchanged by delegating to setSpreadGuideInfoStr.
	 */
	public void setSpreadGuideInfo(String spreadGuideInfo) {
		setSpreadGuideInfoStr(spreadGuideInfo);
	}
	
	@DynamoDBIgnore
	public void setSpreadGuideInfoStr(String spreadGuideInfo) {
		this.spreadGuideInfo = spreadGuideInfo;
	}
	
	/**
	 * Serializes the object to text with SerialUtils, so the table only holds the string form.
	 */
	public void setSpreadGuideInfo(SpreadGuideInfo spreadGuideInfo) {
		this.spreadGuideInfo =  SerialUtils.json.toString(spreadGuideInfo);
	}
	
	@DynamoDBIgnore
	public String getLandScapeAdUrl(){
		return "http://cdn.example/landScapeAd/" + packageName.replaceAll("\\.", "_") + ".jpg";
	}
	
	@DynamoDBIgnore
	public String getIconUrl(){
		return "http://cdn.example/icon/" + packageName.replaceAll("\\.", "_") + ".png";
	}
	
	
	@Override
	public String toString(){
		return "[gameName: " + gameName +"|packageName:" + packageName + "|intro:" + chatIntro + "]";
	}
	
	public static class GameIntro{
		public String en;
		public String ja;
		public String ko;
	}
	
	public static class SpreadGuideInfo{
		/**
		 * Defaults to 1 when a guide is created without setting it.
		 */
		public int weight = 1;
		
		public SpreadGuideInfo(){
			
		}
	}
	
}
