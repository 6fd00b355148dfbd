/*
 * Registers two unrelated kinds of object, an LDAP mapping store and a person name, in one
 * ResettableRegistry and checks that a single reset empties both. Registering null or the registry
 * itself is refused.
 */
package at.iaik.commons.jconfig;

import static org.junit.jupiter.api.Assertions.*;

import at.iaik.commons.ldap.LDAPMapping;
import at.iaik.commons.ldap.LDAPMappingStore;
import at.iaik.commons.xmlschema.persondata.PersonNameType;

import org.junit.jupiter.api.Test;

public class ResettableRegistryTest {

  @Test
  public void resetReachesEveryRegisteredInstance() throws Exception {
    LDAPMappingStore store = new LDAPMappingStore();
    store.storeMapping(new LDAPMapping("CN=Test CA,O=Org", "ldap://localhost:389/o=Org"));
    PersonNameType name = new PersonNameType();
    name.setGivenName("Anna");
    name.setFamilyName("Muster");
    ResettableRegistry registry = new ResettableRegistry();
    registry.register(store);
    registry.register(name);
    // Both objects must hold data before the reset, otherwise the emptiness checks after it would
    // prove nothing.
    assertFalse(store.isEmpty() || name.isEmpty());
    registry.reset();
    assertTrue(store.isEmpty());
    assertTrue(name.isEmpty());
  }

  @Test
  public void refusesNullAndItself() {
    ResettableRegistry registry = new ResettableRegistry();
    assertThrows(NullPointerException.class, () -> registry.register(null));
    assertThrows(IllegalArgumentException.class, () -> registry.register(registry));
  }
}
