/*
 * Maps one user-behavior record to a DynamoDB table through the AWS SDK mapper, which reads and
 * writes each field through its annotated getter and setter pair.
 */
package chat.data;

import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBAttribute;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBHashKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBRangeKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBTable;

@Deprecated
@DynamoDBTable(tableName = "doodleChat-UserBehavior")
public class UserBehavior {
	/**
	 * One value for behaviorType; the setter accepts any string, so this constant is not enforced.
	 */
	public static final String OPEN_APP = "open_app";

    private String userId;
    private long timeStamp;
    private String behaviorType;
    
    private String behaviorPara;

    @DynamoDBHashKey
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	/**
	 * Together with the userId hash key, this range key forms the item's primary key, so a save
	 * with the same pair overwrites the earlier item.
	 */
	@DynamoDBRangeKey
	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	@DynamoDBAttribute
	public String getBehaviorType() {
		return behaviorType;
	}

	public void setBehaviorType(String behaviorType) {
		this.behaviorType = behaviorType;
	}

	@DynamoDBAttribute
	public String getBehaviorPara() {
		return behaviorPara;
	}

	public void setBehaviorPara(String behaviorPara) {
		this.behaviorPara = behaviorPara;
	}
    
}
