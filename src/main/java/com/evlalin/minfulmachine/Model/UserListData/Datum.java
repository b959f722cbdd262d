package com.evlalin.minfulmachine.Model.UserListData;

import com.evlalin.minfulmachine.Model.ManagerData;

/**
 * A user in the send and request money spinners: the same id and full name as ManagerData.
 */
public class Datum extends ManagerData {
}
