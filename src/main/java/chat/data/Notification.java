/*
 * Maps a notification to a DynamoDB item whose hash key is the receiver id and range key the
 * generation time, so a receiver's notifications are read in time order. Saving another one with
 * the same receiver and timestamp replaces the first, since they share the full key.
 */
package chat.data;

import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBAttribute;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBHashKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBRangeKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBTable;

@DynamoDBTable(tableName = "doodleChat-Notification")
public class Notification {
	private String recId;
	private long genTimeStamp;
	private String content;
	
	@DynamoDBAttribute
	@DynamoDBHashKey(attributeName = "recId")
	public String getRecId() {
		return recId;
	}
	public void setRecId(String recId) {
		this.recId = recId;
	}
	
	@DynamoDBAttribute
	@DynamoDBRangeKey(attributeName = "genTimeStamp")
	public long getGenTimeStamp() {
		return genTimeStamp;
	}
	public void setGenTimeStamp(long genTimeStamp) {
		this.genTimeStamp = genTimeStamp;
	}
	
	/**
	 * Stored as plain text; nothing here parses or checks its format.
	 */
	@DynamoDBAttribute(attributeName = "content")
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
