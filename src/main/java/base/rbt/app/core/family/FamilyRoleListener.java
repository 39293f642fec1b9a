package base.rbt.app.core.family;

/**
 * The user's role in a family plan, as RbtConnector.checkFamilyStatus finds it.
 */
public interface FamilyRoleListener {

    void onFamilyParent(boolean value);

    void onFamilyChild(boolean value);

    void onRegular(boolean value);
}
