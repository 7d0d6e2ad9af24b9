/*
 * Holds one email domain entry, whose Type picks its row layout in EmailDomainAdapter.
 */
package net.jallanor.lmm.androidagent.ui.list;

public class EmailDomainItem {

    public int Type;

    private String Email;

    public EmailDomainItem() {}

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        this.Email = email;
    }

}
