package net.zensanix.connection.events;
