package com.altario.p2g.fragments;
