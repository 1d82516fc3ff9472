/* Stand-in for the grid platform's security API: only the members the console calls (see README). */
package com.mileren.security;

import com.mileren.security.authorities.InternalAuthority;
import com.mileren.security.authorities.Privilege;
import com.mileren.security.authorities.SpaceAuthority;
import com.mileren.security.directory.UserDetails;

import java.io.Serializable;

public class Authentication implements Serializable {
    private static final long serialVersionUID = 1L;

    private final UserDetails userDetails;
    private final GrantedAuthorities grantedAuthorities;

    public Authentication(UserDetails userDetails, Authority[] grantedAuthorities) {
        this.userDetails = userDetails;
        this.grantedAuthorities = new GrantedAuthorities(grantedAuthorities);
    }

    public UserDetails getUserDetails() {
        return userDetails;
    }

    public GrantedAuthorities getGrantedAuthorities() {
        return grantedAuthorities;
    }

    /** The user's own authorities together with those of the user's roles. */
    public static class GrantedAuthorities implements Serializable {
        private static final long serialVersionUID = 1L;

        private final Authority[] authorities;

        GrantedAuthorities(Authority[] authorities) {
            this.authorities = authorities;
        }

        /** A space rule that denies classes grants nothing on its own. */
        public boolean isGranted(Privilege privilege) {
            for (Authority authority : authorities) {
                if (authority instanceof InternalAuthority && ((InternalAuthority) authority).getPrivilege() == privilege
                        && !(authority instanceof SpaceAuthority && ((SpaceAuthority) authority).getFilter() instanceof SpaceAuthority.NegateFilter)) {
                    return true;
                }
            }
            return false;
        }
    }
}
