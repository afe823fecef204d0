/*
 * Holds a contact's name and number plus a selection flag that starts false and can be changed
 * through setChecked.
 */
package zalnebex.com.actor;

public class PhoneContact {

	String personName;
	String personNumber;
	Boolean checked; 
	
	public PhoneContact(String name, String num){
		personName = name;
		personNumber = num;
		checked = false;
	}

	public String getPersonName() {
		return personName;
	}

	public String getPersonNumber() {
		return personNumber;
	}
	
	public Boolean getChecked() {
		return checked;
	}

	public void setChecked(Boolean checked) {
		this.checked = checked;
	}
}
