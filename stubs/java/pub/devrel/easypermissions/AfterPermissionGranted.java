/*
 * Stand-in for EasyPermissions' @AfterPermissionGranted (library served by no registry): marks a
 * method without parameters that runs again once every permission asked under its request code
 * is granted.
 */
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
