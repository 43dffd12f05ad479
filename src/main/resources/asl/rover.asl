// An example rover: it looks for resources of its own type, collects them up to its capacity
// and brings them back to the base. It keeps its own offset from the base in at(X, Y).

!start.

+!start
   <- rover.ia.check_config(Capacity, ScanRange, Type);
      +config(Capacity, ScanRange, Type);
      rover.ia.clear_movement_log;
      +at(0, 0);
      +carrying(0);
      !search.

// Scan; go to the first find of our own type, or move on and scan again.
+!search : config(_, Range, _)
   <- scan(Range);
      !choose.

+!choose : config(_, _, Type) & resource_found(Found, _, DX, DY) & .lower_case(Found, Type)
   <- !go(DX, DY);
      !collect.
+!choose
   <- .random(R1); .random(R2);
      !go(math.round(R1 * 8) - 4, math.round(R2 * 8) - 4);
      !search.

+!collect : config(Capacity, _, Type) & carrying(N) & N < Capacity
   <- collect(Type);
      -+carrying(N + 1);
      !collect.
+!collect <- !return.
-!collect <- !return.

+!return : carrying(0) <- !search.
+!return : at(0, 0) <- !deposit.
+!return : at(X, Y)
   <- !go(-X, -Y);
      !return.

+!deposit : carrying(N) & N > 0
   <- deposit;
      -+carrying(N - 1);
      !deposit.
+!deposit <- !search.

+!go(DX, DY) : at(X, Y)
   <- move(DX, DY);
      -+at(X + DX, Y + DY).

// Blocked part-way: keep what was travelled and step aside, so that the next try takes another path.
-!go(_, _) : obstructed(TX, TY, _, _) & at(X, Y)
   <- -+at(X + TX, Y + TY);
      .random(R);
      !go(1, math.round(R * 2) - 1).
-!go(_, _) <- true.

-!search <- !search.

+scenario_ended <- .print("The scenario has ended"); .drop_all_desires.
