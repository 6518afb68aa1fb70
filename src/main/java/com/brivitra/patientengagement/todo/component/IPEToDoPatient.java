package com.brivitra.patientengagement.todo.component;

import com.brivitra.patientengagement.core.session.IPEPatient;

/**
 * A patient whose To Do can be shown: a portal patient that also says whether it is a proxy
 * subject of the signed-in user.
 */
public interface IPEToDoPatient extends IPEPatient {

    boolean isProxySubject();
}
