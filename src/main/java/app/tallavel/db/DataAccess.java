/*
 * Empty marker interfaces: TimeSlotDao implements the outer one and ContactDao the nested one.
 */
package app.tallavel.db;

public interface DataAccess {
    interface ContactAccess{

    }
}
