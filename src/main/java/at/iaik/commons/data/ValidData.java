package at.iaik.commons.data;

/**
 * Implemented by objects that can check whether their data is complete and consistent.
 */
public interface ValidData {

  /**
   * Checks the data of this object.
   *
   * @throws InvalidDataException In case of missing or invalid data.
   */
  void validateData() throws InvalidDataException;
}
