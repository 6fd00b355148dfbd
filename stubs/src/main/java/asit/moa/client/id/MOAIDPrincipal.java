/*
 * Stand-in for the MOA client class asit.moa.client.id.MOAIDPrincipal, which no registry serves: the
 * data of a person authenticated through MOA-ID.
 */
package asit.moa.client.id;

import java.security.Principal;
import java.util.Date;

import org.w3c.dom.Element;

public class MOAIDPrincipal implements Principal {

  private String pseudonym;
  private String password;
  private String nameIdentifier;
  private String authority;
  private Date loginTime;
  private String familyName;
  private String givenName;
  private String nameQualifier;
  private String dateOfBirth;
  private String[] roles;
  private String statusCode;
  private String baseId;
  private Element samlAssertion;
  private String bkuURL;

  public MOAIDPrincipal(String nameIdentifier, String givenName, String familyName) {
    this.nameIdentifier = nameIdentifier;
    this.givenName = givenName;
    this.familyName = familyName;
  }

  /**
   * The name identifier.
   */
  public String getName() {
    return nameIdentifier;
  }

  public String getPseudonym() {
    return pseudonym;
  }

  public void setPseudonym(String pseudonym) {
    this.pseudonym = pseudonym;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getNameIdentifier() {
    return nameIdentifier;
  }

  public void setNameIdentifier(String nameIdentifier) {
    this.nameIdentifier = nameIdentifier;
  }

  public String getAuthority() {
    return authority;
  }

  public void setAuthority(String authority) {
    this.authority = authority;
  }

  public Date getLoginTime() {
    return loginTime;
  }

  public void setLoginTime(Date loginTime) {
    this.loginTime = loginTime;
  }

  public String getFamilyName() {
    return familyName;
  }

  public void setFamilyName(String familyName) {
    this.familyName = familyName;
  }

  public String getGivenName() {
    return givenName;
  }

  public void setGivenName(String givenName) {
    this.givenName = givenName;
  }

  public String getNameQualifier() {
    return nameQualifier;
  }

  public void setNameQualifier(String nameQualifier) {
    this.nameQualifier = nameQualifier;
  }

  public String getDateOfBirth() {
    return dateOfBirth;
  }

  public void setDateOfBirth(String dateOfBirth) {
    this.dateOfBirth = dateOfBirth;
  }

  public String[] getRoles() {
    return roles;
  }

  public void setRoles(String[] roles) {
    this.roles = roles;
  }

  public String getStatusCode() {
    return statusCode;
  }

  public void setStatusCode(String statusCode) {
    this.statusCode = statusCode;
  }

  public String getBaseId() {
    return baseId;
  }

  public void setBaseId(String baseId) {
    this.baseId = baseId;
  }

  public Element getSamlAssertion() {
    return samlAssertion;
  }

  public void setSamlAssertion(Element samlAssertion) {
    this.samlAssertion = samlAssertion;
  }

  public String getBkuURL() {
    return bkuURL;
  }

  public void setBkuURL(String bkuURL) {
    this.bkuURL = bkuURL;
  }
}
