/*
 * Holds a member converted from JSON, with setters so code can also fill or change one outside
 * conversion. A setter changes only its own field and never getOriginalJSON, so after a set the
 * stored JSON can differ from the fields. name has no setter, so it changes only through
 * conversion.
 */
package com.zalrivio.cj.custom.data;

import com.zalrivio.cj.data.DataDTO;
import com.zalrivio.cj.data.JSONValue;

/**
 * A member as the server and the provider's user table hold it.
 */
public class Member extends DataDTO {
	private static final long serialVersionUID = 892723338049442008L;

	@JSONValue(field = "id")
	private int id;

	@JSONValue(field = "member_id")
	private String memberId;

	/**
	 * The converter reads this as a double and then narrows it to an int. A text that is not a
	 * number fails the whole conversion with a JSONException. A value too large for an int clamps,
	 * so "1234567890123" becomes 2147483647.
	 */
	@JSONValue(field = "citizen_id")
	private int citizenId;

	@JSONValue(field = "name")
	private String name;

	@JSONValue(field = "first_name")
	private String firstName;

	@JSONValue(field = "last_name")
	private String lastName;

	/**
	 * This also goes through a double, so "120.0" reads as 120 and "120.7" reads as 120.
	 */
	@JSONValue(field = "point")
	private int point;

	@JSONValue(field = "phone_no")
	private String phoneNo;

	@JSONValue(field = "resource_uri")
	private String resourceUri;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public int getCitizenId() {
		return citizenId;
	}

	public void setCitizenId(int citizenId) {
		this.citizenId = citizenId;
	}

	public String getName() {
		return name;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getResourceUri() {
		return resourceUri;
	}

	public void setResourceUri(String resourceUri) {
		this.resourceUri = resourceUri;
	}

}
