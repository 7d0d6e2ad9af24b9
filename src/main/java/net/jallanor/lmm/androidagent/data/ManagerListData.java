/*
 * Holds one manager's account record as five strings (email, password, name, phone, birth), with
 * plain getters and setters and no validation or formatting. The no-argument constructor starts
 * every field as an empty string, while the five-argument constructor and the setters store
 * whatever they are given, null included.
 */
package net.jallanor.lmm.androidagent.data;

public class ManagerListData
{
	// 구조체 작성.
	private String Email;
	private String Password;
	private String Name;
	private String Phone;
	private String Birth;

	public ManagerListData()
	{
		this.Email = "";
		this.Password = "";
		this.Name = "";
		this.Phone = "";
		this.Birth = "";
	}

	/**
	 * Parameter order is email, password, name, phone, birth; swapping two of these strings still
	 * compiles.
	 */
	public ManagerListData(String email, String password, String name, String phone, String birth)
	{
		this.Email = email;									// 이메일.
		this.Password = password;							// 비밀번호.

		this.Name = name;									// 이름.
		this.Phone = phone;									// 전화번호.
		this.Birth = birth;									// 생년월일.
	}

	public void setEmail(String email)
	{
		this.Email = email;
	}

	public void setPassword(String password)
	{
		this.Password = password;
	}

	public void setName(String name)
	{
		this.Name = name;
	}

	public void setPhone(String phone)
	{
		this.Phone = phone;
	}

	public void setBirth(String birth)
	{
		this.Birth = birth;
	}

	public String getEmail()
	{
		return this.Email;
	}

	public String getPassword()
	{
		return this.Password;
	}

	public String getName()
	{
		return this.Name;
	}

	public String getPhone()
	{
		return this.Phone;
	}

	public String getBirth()
	{
		return this.Birth;
	}
}
