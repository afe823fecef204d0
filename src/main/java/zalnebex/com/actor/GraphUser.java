package zalnebex.com.actor;

/**
 * Row in the friend list: a Facebook friend, or a header entry that holds only the letter that
 * starts the names below it; checked starts false, like PhoneContact.
 */
public class GraphUser {

	String fbId;
	String firstName;
	String lastName;
	String email;
	Boolean checked;
	Boolean isHeader;
	String letterForHeader;

	public GraphUser(String fbId, String firstName, String lastName, String email) {
		this.fbId = fbId;
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		checked = false;
		isHeader = false;
	}

	public static GraphUser createHeader(String letter) {
		GraphUser header = new GraphUser(null, null, null, null);
		header.isHeader = true;
		header.letterForHeader = letter;
		return header;
	}

	public String getFbId() {
		return fbId;
	}

	public String getFullName() {
		return firstName + " " + lastName;
	}

	public String getEmail() {
		return email;
	}

	public Boolean getChecked() {
		return checked;
	}

	public void setChecked(Boolean checked) {
		this.checked = checked;
	}

	public Boolean getIsHeader() {
		return isHeader;
	}

	public String getLetterForHeader() {
		return letterForHeader;
	}
}
