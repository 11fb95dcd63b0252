# Stand-in for the Gbox boot configuration base (m22conf.bas), which is not part of this project.
# DetailPanel appends this file after the generated export lines to make m22conf.
