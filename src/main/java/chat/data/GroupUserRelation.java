/*
 * Maps one user's membership in a group to a DynamoDB item keyed by groupId plus userId, so each
 * pair is stored at most once and a group's members can be queried by groupId. userId is also the
 * hash key of the userId-index secondary index, which serves the reverse lookup of a user's
 * groups.
 */
package chat.data;

import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBAttribute;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBHashKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBIndexHashKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBRangeKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBTable;

@DynamoDBTable(tableName = "doodleChat-GroupUserRelation")
public class GroupUserRelation {
	private String groupId;
	private String userId;

	@DynamoDBAttribute
	@DynamoDBHashKey(attributeName = "groupId")
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	@DynamoDBAttribute(attributeName = "userId")
	@DynamoDBIndexHashKey(attributeName = "userId", globalSecondaryIndexName="userId-index")
	@DynamoDBRangeKey
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
